package MelriRo;

/**
 * A constant of an expression: a literal, or a parameter marker (? or @name) once a value is bound to it.
 */
public class ValueExpression implements Expression, CopyableNode {
    private Value value;
    private ColumnBinding column;
    /** "?" or "@name" for a parameter marker, else null. */
    String marker;

    public ValueExpression(Value value) {
        this(value, null, null);
    }

    /** context: the types the expression is read against (a constant needs none of them). */
    public ValueExpression(Value value, ExpressionContext context, ColumnBinding column) {
        this.value = value;
        this.column = column;
    }

    protected ValueExpression(ValueExpression source) {
        this.value = source.value;
        this.column = source.column;
        this.marker = source.marker;
    }

    @Override
    public Value getValue() {
        return this.value;
    }

    void bind(Value value) {
        this.value = value;
    }

    /** The column the expression gives values for. */
    public void setColumn(ColumnBinding column) throws Exception {
        this.column = column;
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
