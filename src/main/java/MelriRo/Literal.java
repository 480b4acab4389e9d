package MelriRo;

/**
 * A constant written in an expression.
 */
public class Literal extends Value {

    public Literal(LiteralKind kind, Object value) {
        super(kind.type, value);
    }
}
