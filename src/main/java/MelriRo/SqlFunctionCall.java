package MelriRo;

/**
 * A call of a SQL function: name(arg, ...).
 */
public class SqlFunctionCall extends SqlExpression {

	private final String name;
	private final SqlExpression[] args;

	/**
	 * Constructor. The arguments are copied, so the list may be reused.
	 */
	public SqlFunctionCall(String name, SqlArgumentList args) {
		this.name = name;
		this.args = args.toArray(new SqlExpression[args.size()]);
	}

	@Override
	void write(StringBuilder sql) {
		sql.append(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) sql.append(", ");
			args[i].write(sql);
		}
		sql.append(')');
	}
}
