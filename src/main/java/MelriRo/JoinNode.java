package MelriRo;

/**
 * A join of a query: its ON condition (AND-ed comparisons) and the join nested in it, if any.
 */
class JoinNode {

	private final JoinExpressionList condition;
	private final JoinNode nestedJoin;
	private JoinScope container;

	public JoinNode(JoinExpressionList condition, JoinNode nestedJoin) {
		this.condition = condition;
		this.nestedJoin = nestedJoin;
		if (nestedJoin != null) nestedJoin.container = new JoinScope(this);
	}

	public JoinExpressionList getCondition() {
		return condition;
	}

	public boolean hasNestedJoin() {
		return nestedJoin != null;
	}

	public JoinNode getNestedJoin() {
		return nestedJoin;
	}

	/** Gets the scope the join is nested in, null for a join that is not nested. */
	public JoinScope getContainer() {
		return container;
	}
}
