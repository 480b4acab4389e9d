package MelriRo;

/**
 * Scope a nested join appears in: the parenthesized part of an outer join.
 */
class JoinScope {

	private final JoinNode join;

	public JoinScope(JoinNode join) {
		this.join = join;
	}

	public JoinNode getJoin() {
		return join;
	}
}
