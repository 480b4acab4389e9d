package MelriRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A column the engine computes rather than reads: its values come from a source and an expression.
 */
public abstract class VirtualColumn implements ExpressionContext {
    private ColumnOwner owner;
    private String name;
    private ValueSource source;
    private ValueExpression expression;

    /** types: where the column's expressions resolve their types. */
    protected VirtualColumn(ColumnOwner owner, String name, ExpressionContext types) {
        this.owner = owner;
        this.name = name;
    }

    protected void setSources(ValueSource source, ValueExpression expression) {
        this.source = source;
        this.expression = expression;
    }

    /** Binds the column's expression to the result column and describes it. */
    public ColumnInfo bind(ColumnBinding column) throws Exception {
        this.expression.setColumn(column);
        return this.createColumnDesc(column);
    }

    /** The value in the current row: the source's value, then the expression's; scope picks among them. */
    public Value evaluate(EvalContext context, Object scope) throws Exception {
        List<Value> values = new ArrayList<>();
        if (this.source != null) {
            values.add(this.source.getValue(context));
        }

        values.add(this.expression.evaluate(context));
        return scope == null ? this.selectFirst(values) : this.selectValue(values, scope);
    }

    protected abstract ColumnInfo createColumnDesc(ColumnBinding column) throws Exception;

    protected abstract Value selectValue(List<Value> columns, Object scope) throws Exception;

    protected abstract Value selectFirst(List<Value> columns) throws Exception;

    public abstract void setPosition(int position);

    public abstract int getPosition();

    public ColumnOwner getParent() {
        return this.owner;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.name;
    }
}
