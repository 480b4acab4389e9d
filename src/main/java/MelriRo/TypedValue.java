/*
 * Maps a java.sql.Types code onto a ValueType and passes the value on to Value. Unless keepDates
 * is set, any java.util.Date, including its java.sql subclasses, is stored as its toString() text.
 */
package MelriRo;

import java.sql.Types;
import java.util.Date;

/**
 * A value typed by its java.sql.Types code. Unless dates are kept native, a date value is held as its text.
 */
public class TypedValue extends Value {

    public TypedValue(Object value, int sqlType, boolean keepDates) {
        super(toValueType(sqlType), keepDates || !(value instanceof Date) ? value : value.toString());
    }

    private static ValueType toValueType(int sqlType) {
        switch (sqlType) {
            case Types.NULL:
                return ValueType.NULL;
            case Types.BIT:
            case Types.BOOLEAN:
                return ValueType.BOOLEAN;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return ValueType.NUMBER;
            case Types.DATE:
                return ValueType.DATE;
            case Types.TIMESTAMP:
                return ValueType.TIMESTAMP;
            // CHAR, VARCHAR, TIME, BINARY and every other unlisted code become STRING; a null
            // value still ends up as NULL through Value's constructor.
            default:
                return ValueType.STRING;
        }
    }
}
