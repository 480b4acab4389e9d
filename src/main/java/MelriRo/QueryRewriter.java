package MelriRo;

/**
 * Rewrites parts of a parsed SELECT in place; subclasses replace its ORDER BY items.
 */
public abstract class QueryRewriter {
    protected SelectStatement select;

    public void rewrite(SqlQuery query) throws Exception {
        this.select = query.getSelect();
        if (this.select != null) {
            NodeList<SortItem> orderBy = this.select.getOrderBy();
            for (int index = 0; index < orderBy.size(); ++index) {
                orderBy.set(index, this.matchColumn(orderBy.get(index)));
            }
        }
    }

    protected abstract SortItem matchColumn(SortItem item) throws Exception;
}
