package MelriRo;

/**
 * A value given for a parameter marker: ? by position, @name by name.
 */
public class Parameter {
    private String name;
    private ValueType type;
    private Object value;

    public Parameter(String name, ValueType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public ValueType getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }
}
