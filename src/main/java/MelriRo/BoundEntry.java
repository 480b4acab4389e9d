package MelriRo;

/**
 * A bound condition of a join key.
 */
public class BoundEntry {

	private final JoinKey condition;

	public BoundEntry(JoinKey condition) {
		this.condition = condition;
	}

	public JoinKey getCondition() {
		return condition;
	}
}
