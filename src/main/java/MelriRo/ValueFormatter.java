package MelriRo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns parameter values into typed values and writes values as SQL literals: strings quoted with \ escapes,
 * dates as 'yyyy-MM-dd', timestamps as 'yyyy-MM-dd HH:mm:ss.SSS', NULL for no value.
 */
public class ValueFormatter {

    public Value toValue(Parameter parameter) {
        Object value = parameter.getValue();
        ValueType type = parameter.getType();
        if (value instanceof Date) {
            String pattern = type == ValueType.DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss.SSS";
            value = new SimpleDateFormat(pattern).format((Date) value);
        }

        return new Value(type, value);
    }

    public String format(Value value) {
        Object data = value == null ? null : value.getValue();
        if (data == null || value.getType() == ValueType.NULL) {
            return "NULL";
        } else if (value.getType() == ValueType.NUMBER) {
            return data.toString();
        } else if (value.getType() == ValueType.BOOLEAN) {
            return Boolean.parseBoolean(data.toString()) || data.toString().equals("1") ? "TRUE" : "FALSE";
        }

        return "'" + data.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
