/*
 * Holds one comparison of a join condition as a fixed source column, operator and target column.
 */
package MelriRo;

/**
 * A comparison of a join condition: source operator target.
 */
class JoinExpression {

	private final ColumnRef source;
	private final Operator operator;
	private final ColumnRef target;

	public JoinExpression(ColumnRef source, Operator operator, ColumnRef target) {
		this.source = source;
		this.operator = operator;
		this.target = target;
	}

	public ColumnRef getSource() {
		return source;
	}

	public Operator getOperator() {
		return operator;
	}

	public ColumnRef getTarget() {
		return target;
	}
}
