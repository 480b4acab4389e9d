package MelriRo;

/**
 * An equality condition of a join: the key expression over the indexed (right) rows
 * and the bound expression over the probing (left) rows.
 */
public class JoinKey {

	private final BoundExpression keyExpression;
	private final BoundExpression boundExpression;

	public JoinKey(BoundExpression keyExpression, BoundExpression boundExpression) {
		this.keyExpression = keyExpression;
		this.boundExpression = boundExpression;
	}

	public BoundExpression getKeyExpression() {
		return keyExpression;
	}

	public BoundExpression getBoundExpression() {
		return boundExpression;
	}
}
