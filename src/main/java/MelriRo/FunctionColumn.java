/*
 * Represents a function call column that holds its argument list and an aggregate flag on top of
 * the base column. It always reports itself as a function and has no value of its own.
 * createEmptyCopy rebuilds it from the same name, label, argument list, flag and parent.
 */
package MelriRo;

/**
 * A function call, name(arguments), in a select list or expression. The pseudo function "distinct" stands
 * for the DISTINCT of COUNT(DISTINCT ...).
 */
public class FunctionColumn extends AbstractColumn implements Expression {
    private NodeList arguments;
    private boolean aggregate;

    public FunctionColumn(String name, NodeList arguments) {
        this(name, null, arguments, false, null);
    }

    public FunctionColumn(String name, String alias, NodeList arguments, boolean aggregate, SelectItem parent) {
        super(null, null, name, null, alias, null, parent);
        this.arguments = arguments;
        this.aggregate = aggregate;
    }

    public NodeList getArguments() {
        return this.arguments;
    }

    @Override
    public boolean isAggregate() {
        return this.aggregate;
    }

    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    public Value getValue() {
        return null;
    }

    @Override
    protected AbstractColumn createEmptyCopy() {
        // The copy gets the same arguments list object, not a copy of it, so a change to that list
        // shows in both columns.
        return new FunctionColumn(this.getName(), this.getLabel(), this.arguments, this.aggregate, this.getParent());
    }
}
