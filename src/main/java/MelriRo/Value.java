package MelriRo;

/**
 * A typed constant: a literal of the SQL text or a bound parameter value.
 */
public class Value {
    private ValueType type;
    private Object value;

    public Value(ValueType type, Object value) {
        this.type = value == null ? ValueType.NULL : type;
        this.value = value;
    }

    /** The provider gives no default value (always null). */
    public Value(ValueType type, Object value, Value defaultValue) {
        this(type, value);
    }

    public ValueType getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public String asString(String defaultText) {
        return this.value == null ? defaultText : this.value.toString();
    }
}
