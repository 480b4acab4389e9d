package MelriRo;

/**
 * Parenthesized, comma separated list of expressions (a row value or an IN list).
 * A list of one expression is written as that expression.
 */
public class SqlExpressionList extends SqlExpression {

	private final SqlExpression[] items;

	public SqlExpressionList(SqlExpression[] items) {
		this.items = items;
	}

	int size() {
		return items.length;
	}

	@Override
	void write(StringBuilder sql) {
		if (items.length == 1) {
			items[0].write(sql);
			return;
		}
		sql.append('(');
		for (int i = 0; i < items.length; i++) {
			if (i > 0) sql.append(", ");
			items[i].write(sql);
		}
		sql.append(')');
	}
}
