package MelriRo;

/**
 * SELECT [DISTINCT] columns FROM table joins WHERE ... GROUP BY ... HAVING ... ORDER BY ... LIMIT n, or
 * SELECT ... HAVING ... UNION [ALL] unionSelect. As an expression it is a subquery.
 */
public class SelectStatement extends SqlStatement implements Expression {
    boolean distinct;
    NodeList<SelectColumn> columns = new NodeList<>();
    NodeList<Join> joins = new NodeList<>();
    Expression where;
    NodeList<Expression> groupBy = new NodeList<>();
    Expression having;
    NodeList<SortItem> orderBy = new NodeList<>();
    Integer limit;
    /** "UNION" or "UNION ALL" when unionSelect follows, else null. */
    String union;
    SelectStatement unionSelect;

    public boolean isDistinct() {
        return this.distinct;
    }

    public NodeList<SelectColumn> getColumns() {
        return this.columns;
    }

    public NodeList<Join> getJoins() {
        return this.joins;
    }

    public Expression getWhere() {
        return this.where;
    }

    public NodeList<Expression> getGroupBy() {
        return this.groupBy;
    }

    public Expression getHaving() {
        return this.having;
    }

    public NodeList<SortItem> getOrderBy() {
        return this.orderBy;
    }

    public Integer getLimit() {
        return this.limit;
    }

    /** type is "JOIN", "LEFT OUTER JOIN", ... or "," for a comma join; on is null without ON. */
    public static class Join {
        final String type;
        final TableReference table;
        final Expression on;

        Join(String type, TableReference table, Expression on) {
            this.type = type;
            this.table = table;
            this.on = on;
        }
    }
}
