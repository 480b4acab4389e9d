package MelriRo;

/**
 * The value of a named parameter of a query, with its java.sql.Types code.
 */
public class QueryParameter {
    private String name;
    private int type;
    private Object value;

    public QueryParameter(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    /** The value as text, null for none. */
    public String getText() {
        return this.value == null ? null : this.value.toString();
    }
}
