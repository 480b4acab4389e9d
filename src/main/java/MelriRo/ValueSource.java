package MelriRo;

/**
 * Gives a value for each row, such as a stored column.
 */
public interface ValueSource {

    Value getValue(EvalContext context) throws Exception;
}
