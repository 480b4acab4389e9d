package MelriRo;

/**
 * A value and its kind, as it appears in SQL text.
 */
public class SqlValue {

	private final SqlValueType type;
	private final String text;

	public SqlValue(SqlValueType type, String text) {
		this.type = type;
		this.text = text;
	}

	/**
	 * Gets the SQL text: strings quoted with embedded quotes doubled, NULL for a missing string.
	 */
	@Override
	public String toString() {
		if (type != SqlValueType.STRING) return text;
		return (text == null) ? "NULL" : "'" + text.replace("'", "''") + "'";
	}
}
