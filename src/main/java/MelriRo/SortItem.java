package MelriRo;

/**
 * One ORDER BY item: expression, "ASC"/"DESC" or null, "NULLS FIRST"/"NULLS LAST" or null, and its place.
 */
public class SortItem {
    private Expression expression;
    private String direction;
    private String nullOrdering;
    private int position;

    public SortItem(Expression expression, String direction, String nullOrdering, int position) {
        this.expression = expression;
        this.direction = direction;
        this.nullOrdering = nullOrdering;
        this.position = position;
    }

    public Expression getExpression() {
        return this.expression;
    }

    public String getDirection() {
        return this.direction;
    }

    public String getNullOrdering() {
        return this.nullOrdering;
    }

    public int getPosition() {
        return this.position;
    }
}
