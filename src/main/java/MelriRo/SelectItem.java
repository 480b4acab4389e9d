package MelriRo;

/**
 * An item of a select list as the engine sees it: a column, or an expression holding columns.
 */
public interface SelectItem {

    String getIdentifier();

    TableReference getTable();

    boolean isAggregate();

    boolean isFunction();

    boolean isArithmetic();

    boolean isSubquery();

    boolean isCaseExpression();

    boolean isCast();

    boolean isWindowFunction();

    boolean isDistinct();

    void setOrdinal(int ordinal);

    boolean isEquivalent(SelectItem item, QueryContext context) throws Exception;
}
