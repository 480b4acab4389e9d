package MelriRo;

import java.sql.Types;

/**
 * Sizes of the java.sql.Types codes Hive columns map to, with Hive's defaults where the server gives none.
 */
public class TypeMapper {

	/**
	 * @param length characters or bytes (strings, binary), or null
	 * @param precision digits, or null
	 * @param scale digits after the point, or null
	 */
	public TypeInfo getTypeInfo(int sqlType, Object length, Object precision, Object scale) {
		int size = getColumnSize(sqlType);
		// A given length takes precedence over precision.
		if (length != null)
			size = DriverUtil.parseInt(length, size);
		else if (precision != null)
			size = DriverUtil.parseInt(precision, size);
		// The default depends on the final size: a DOUBLE with precision 10 gets 10 digits.
		int digits = DriverUtil.parseInt(scale, getDecimalDigits(sqlType, size));
		return new TypeInfo(size, size, digits, getRadix(sqlType));
	}

	public static int getColumnSize(int sqlType) {
		switch (sqlType) {
		case Types.BOOLEAN:
			return 1;
		case Types.TINYINT:
			return 3;
		case Types.SMALLINT:
			return 5;
		case Types.INTEGER:
			return 10;
		case Types.BIGINT:
			return 19;
		case Types.FLOAT:
		case Types.REAL:
			return 7;
		case Types.DOUBLE:
			return 15;
		case Types.DECIMAL:
			return 38;
		case Types.DATE:
			return 10;
		case Types.TIMESTAMP:
			return 29;
		default:
			// Strings, binary and unknown types with no length report Integer.MAX_VALUE.
			return Integer.MAX_VALUE;
		}
	}

	public static int getDecimalDigits(int sqlType, int columnSize) {
		switch (sqlType) {
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return columnSize;
		case Types.TIMESTAMP:
			return 9;
		default:
			return 0;
		}
	}

	public static int getRadix(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DECIMAL:
			return 10;
		default:
			// Non-numeric types have radix 0.
			return 0;
		}
	}
}
