package MelriRo;

/**
 * A constant of an expression: a literal, or a parameter marker (? or @name) once a value is bound to it.
 */
public class ValueExpression implements Expression, CopyableNode {
    private Value value;
    /** "?" or "@name" for a parameter marker, else null. */
    String marker;

    public ValueExpression(Value value) {
        this.value = value;
    }

    /** context and column: the types and result column a constant needs none of. */
    public ValueExpression(Value value, ExpressionContext context, ColumnBinding column) {
        this.value = value;
    }

    protected ValueExpression(ValueExpression source) {
        this.value = source.value;
        this.marker = source.marker;
    }

    @Override
    public Value getValue() {
        return this.value;
    }

    void bind(Value value) {
        this.value = value;
    }

    /** The column the expression gives values for; a constant gives the same value for any. */
    public void setColumn(ColumnBinding column) throws Exception {
    }

    public Value evaluate(EvalContext context) throws Exception {
        return this.value;
    }

    @Override
    public CopyableNode copy() throws Exception {
        return this.createCopy();
    }

    protected CopyableNode createCopy() throws Exception {
        return new ValueExpression(this);
    }
}
