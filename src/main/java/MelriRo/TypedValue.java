package MelriRo;

/**
 * A value with its java.sql.Types code.
 */
public class TypedValue {

	private final Object value;
	private final int sqlType;

	/**
	 * Constructor
	 * @param value The value
	 * @param sqlType Its java.sql.Types code
	 * @param typeContext How the type is to be read (RowCursor: false, for a plain value)
	 */
	public TypedValue(Object value, int sqlType, Object typeContext) {
		this.value = value;
		this.sqlType = sqlType;
	}

	public Object getValue() {
		return value;
	}

	public int getSqlType() {
		return sqlType;
	}
}
