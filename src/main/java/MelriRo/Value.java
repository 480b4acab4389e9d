package MelriRo;

/**
 * A typed constant: a literal of the SQL text or a bound parameter value.
 */
public class Value {
    private ValueType type;
    private Object value;
    private Value defaultValue;

    public Value(ValueType type, Object value) {
        this(type, value, null);
    }

    /** defaultValue stands in when value is null. */
    public Value(ValueType type, Object value, Value defaultValue) {
        this.type = value == null && defaultValue == null ? ValueType.NULL : type;
        this.value = value;
        this.defaultValue = defaultValue;
    }

    public ValueType getType() {
        return this.value == null && this.defaultValue != null ? this.defaultValue.getType() : this.type;
    }

    public Object getValue() {
        return this.value == null && this.defaultValue != null ? this.defaultValue.getValue() : this.value;
    }

    public String asString(String defaultText) {
        Object result = this.getValue();
        return result == null ? defaultText : result.toString();
    }
}
