package MelriRo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Creates cells of a key type and converts cells between key types.
 */
public class Cells {

	/**
	 * Key types: values of one key type compare by their text.
	 */
	public enum KeyType {
		OTHER(0), TEXT(1), NUMBER(2), DATETIME(3);

		private final int code;

		KeyType(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	/**
	 * Creates an empty cell of the key type of a java.sql.Types code.
	 */
	public static Cell create(int sqlType, CellContext context) {
		return new Cell(null, keyType(sqlType).code(), 0);
	}

	private static KeyType keyType(int sqlType) {
		switch (sqlType) {
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
			return KeyType.TEXT;
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.FLOAT: case Types.REAL:
		case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
			return KeyType.NUMBER;
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
			return KeyType.DATETIME;
		default:
			return KeyType.OTHER;
		}
	}

	/**
	 * Converts a cell to a key type. A value that does not convert is kept, so it matches nothing of that type.
	 * @param cell Cell to convert
	 * @param typeCode Code of the target key type
	 * @param position Position of the new cell
	 * @param context Context for writing values as text
	 */
	public static Cell convert(Cell cell, int typeCode, int position, CellContext context) {
		Object value = cell.getValue();
		if (value != null) {
			if (typeCode == KeyType.TEXT.code()) {
				// numbers are written without trailing zeros, as a NUMBER key compares them
				value = (value instanceof String) ? value : context.format((value instanceof Number) ? new BigDecimal(value.toString()).stripTrailingZeros() : value);
			} else if (typeCode == KeyType.NUMBER.code()) {
				try {
					value = new BigDecimal(value.toString().trim()).stripTrailingZeros();
				} catch (NumberFormatException e) {
				}
			} else if (typeCode == KeyType.DATETIME.code()) {
				if (value instanceof java.util.Date) {
					value = new Timestamp(((java.util.Date) value).getTime());
				} else {
					try {
						value = Timestamp.valueOf(value.toString().trim());
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		return new Cell(value, typeCode, position);
	}
}
