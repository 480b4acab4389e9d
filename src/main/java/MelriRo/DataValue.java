package MelriRo;

/**
 * A value of a result row with its java.sql.Types code and scale.
 */
public interface DataValue {

    Object getValue();

    void setValue(Object value);

    boolean isNull();

    int getTypeCode();

    int getScale();

    /** Negative, 0 or positive as this value sorts before, with or after other. */
    int compareValue(DataValue other, QueryContext context);
}
