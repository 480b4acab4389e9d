/*
 * Holds one query value with the text it is shown as and its type code, and orders values for
 * comparison. The shared NULL instance ignores setValue, so it stays null for everyone using it.
 */
package MelriRo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A value with its SQL text and java.sql.Types code. Unless dates are kept native, DateValue and TimeValue
 * become java.sql.Timestamp and java.sql.Time.
 */
public class SimpleDataValue implements DataValue {
    public static final SimpleDataValue NULL = new SimpleDataValue(null, "NULL", Types.NULL, false);
    private Object value;
    private String text;
    private int typeCode;

    public SimpleDataValue(Object value, String text, int typeCode, boolean keepDates) {
        if (!keepDates && value instanceof DateValue) {
            value = ((DateValue) value).toTimestamp();
        } else if (!keepDates && value instanceof TimeValue) {
            value = ((TimeValue) value).toTime();
        }

        this.value = value;
        // A null text is shown as NULL, whatever the value is.
        this.text = text == null ? "NULL" : text;
        this.typeCode = typeCode;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void setValue(Object value) {
        if (this == NULL) {
            return;
        }

        this.value = value;
        // The text follows the new value, while the type code is kept.
        this.text = value == null ? "NULL" : value.toString();
    }

    @Override
    public boolean isNull() {
        return this.value == null;
    }

    @Override
    public int getTypeCode() {
        return this.typeCode;
    }

    @Override
    public int getScale() {
        return this.value instanceof BigDecimal ? ((BigDecimal) this.value).scale() : 0;
    }

    /** Numbers by value, other values of one class by their order, else by text; null sorts first. */
    @Override
    public int compareValue(DataValue other, QueryContext context) {
        Object a = this.value;
        Object b = other.getValue();
        if (a == null || b == null) {
            // A null value comes first: null against 5 gives -1, 5 against null gives 1, and two
            // nulls give 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        } else if (a instanceof Number && b instanceof Number) {
            // Numbers of different classes compare by value through their text, so Integer 10
            // against Double 9.5 gives 1.
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } else if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }

        // Mixed values fall back to text order, where the string "10" sorts before the Integer 9.
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        return this.text;
    }
}
