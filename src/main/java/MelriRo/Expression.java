package MelriRo;

/**
 * A node of a parsed SQL expression.
 */
public interface Expression {

    /** The constant value of the expression, or null when it has none. */
    default Value getValue() {
        return null;
    }
}
