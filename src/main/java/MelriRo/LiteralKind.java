/*
 * Each literal kind carries the ValueType that Literal passes on to Value.
 */
package MelriRo;

public enum LiteralKind {
    NULL(ValueType.NULL), STRING(ValueType.STRING), NUMBER(ValueType.NUMBER), BOOLEAN(ValueType.BOOLEAN);

    final ValueType type;

    LiteralKind(ValueType type) {
        this.type = type;
    }
}
