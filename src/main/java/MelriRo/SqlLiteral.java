package MelriRo;

/**
 * A literal value or a name in a SQL expression.
 */
public class SqlLiteral extends SqlExpression {

	private final SqlValue value;

	public SqlLiteral(SqlValue value) {
		this.value = value;
	}

	@Override
	void write(StringBuilder sql) {
		sql.append(value);
	}
}
