package MelriRo;

/**
 * Told about changes of the expression nodes it is set on.
 */
public interface ExpressionListener {
}
