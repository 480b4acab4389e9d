package MelriRo;

/**
 * A comparison predicate: left operator right.
 */
public class SqlComparison extends SqlExpression {

	private final SqlExpression left;
	private final SqlOperator operator;
	private final SqlExpression right;

	public SqlComparison(SqlExpression left, SqlOperator operator, SqlExpression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	/**
	 * Writes left, the operator between single spaces, then right, so a = 1 comes out as "a = 1".
	 */
	@Override
	void write(StringBuilder sql) {
		left.write(sql);
		sql.append(' ').append(operator).append(' ');
		// the list of an IN keeps its parentheses even with one element
		final boolean wrap = (operator == SqlOperator.IN) && (right instanceof SqlExpressionList) && (((SqlExpressionList) right).size() == 1);
		if (wrap) sql.append('(');
		right.write(sql);
		if (wrap) sql.append(')');
	}
}
