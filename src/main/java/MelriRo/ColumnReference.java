package MelriRo;

/**
 * A column named in the SQL, [table.]name, or a select-list expression under its alias; in an INSERT
 * the column bound to its value.
 */
public class ColumnReference extends AbstractColumn implements Expression {
    private Expression binding;

    public ColumnReference(String name, Expression binding) {
        this(null, name, null, binding);
    }

    ColumnReference(TableReference table, String name, String alias, Expression binding) {
        super(null, null, name, table, alias, null, null);
        this.binding = binding;
    }

    public String getTableName() {
        return this.getTable() == null ? null : this.getTable().getName();
    }

    @Override
    public Expression getBinding() {
        return this.binding;
    }

    void setBinding(Expression binding) {
        this.binding = binding;
    }

    @Override
    public Value getValue() {
        return this.binding == null ? null : this.binding.getValue();
    }

    @Override
    public boolean isCaseExpression() {
        return this.isBoundTo("CASE");
    }

    @Override
    public boolean isCast() {
        return this.isBoundTo("CAST AS ");
    }

    @Override
    public boolean isSubquery() {
        return this.isBoundTo("()") && ((Operation) this.binding).operands[0] instanceof SelectStatement;
    }

    /** Whether the column is an expression whose operator starts so. */
    private boolean isBoundTo(String operator) {
        return this.binding instanceof Operation && ((Operation) this.binding).operator.startsWith(operator);
    }

    @Override
    protected AbstractColumn createEmptyCopy() {
        return new ColumnReference(this.getTable(), this.getName(), this.getLabel(), this.binding);
    }
}
