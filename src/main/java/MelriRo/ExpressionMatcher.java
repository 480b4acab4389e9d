package MelriRo;

/**
 * The last test of select-item equivalence, once names agree: both items are the same kind of item
 * within equivalent parents.
 */
public class ExpressionMatcher {

    public static boolean matches(AbstractColumn column, SelectItem item, QueryContext context) throws Exception {
        if (column.isFunction() != item.isFunction() || column.isAggregate() != item.isAggregate() || column.isDistinct() != item.isDistinct()) {
            return false;
        }

        SelectItem parent = column.getParent();
        SelectItem otherParent = item instanceof SelectColumn ? ((SelectColumn) item).getParent() : null;
        return parent == null ? otherParent == null : otherParent != null && parent.isEquivalent(otherParent, context);
    }
}
