/*
 * Holds a literal's kind, raw value and SQL type code. Each getter converts the raw value on
 * request and returns its default for null, and write puts the value back as SQL text.
 */
package MelriRo;

import java.math.BigDecimal;

/**
 * A literal of an engine expression: its kind, its value as parsed and its java.sql.Types code.
 */
public class LiteralValue extends SqlExpression {
    private ValueKind kind;
    private Object value;
    private int sqlType;

    public LiteralValue(ValueKind kind, Object value, int sqlType) {
        this.kind = kind;
        this.value = value;
        this.sqlType = sqlType;
    }

    public ValueKind getKind() {
        return this.kind;
    }

    public Object getRawValue() {
        return this.value;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    public String getString(String defaultValue) {
        return this.value == null ? defaultValue : this.value.toString();
    }

    public boolean getBoolean(boolean defaultValue) {
        // True for Boolean.TRUE, for the text "true" in any case, or for exactly "1". For example,
        // the integer 1 gives true but the double 1.0 gives false.
        return this.value == null ? defaultValue : this.value.equals(Boolean.TRUE) || this.value.toString().equalsIgnoreCase("true") || this.value.toString().equals("1");
    }

    public Number getNumber(Double defaultValue) {
        // Numbers pass through unchanged; other values are parsed from trimmed text into a
        // BigDecimal, which throws NumberFormatException for text such as "abc".
        return this.value == null ? defaultValue : (this.value instanceof Number ? (Number) this.value : new BigDecimal(this.value.toString().trim()));
    }

    public DateValue getDateTime(DateValue defaultValue) {
        return this.value == null ? defaultValue : (this.value instanceof DateValue ? (DateValue) this.value : DateValue.parse(this.value.toString()));
    }

    @Override
    LiteralValue getLiteral() {
        return this;
    }

    @Override
    void write(StringBuilder sql) {
        if (this.value == null) {
            sql.append("NULL");
        } else if (this.kind == ValueKind.STRING || this.kind == ValueKind.DATETIME) {
            // Strings and datetimes are quoted with each single quote doubled, so O'Neil becomes
            // 'O''Neil'.
            sql.append('\'').append(this.value.toString().replace("'", "''")).append('\'');
        } else {
            // Any other kind is written through toString without quotes, for example true or 12.5.
            sql.append(this.value);
        }
    }
}
