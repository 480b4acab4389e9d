package MelriRo;

/**
 * Writes SQL expression trees as SQL text.
 */
public class SqlWriter {

	private static final SqlWriter INSTANCE = new SqlWriter();

	public static SqlWriter getInstance() {
		return INSTANCE;
	}

	public String write(SqlExpression expr) {
		final StringBuilder sql = new StringBuilder();
		expr.write(sql);
		return sql.toString();
	}
}
