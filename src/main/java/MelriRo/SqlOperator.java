package MelriRo;

/**
 * Comparison operators of SQL predicates.
 */
public enum SqlOperator {
	EQUAL("="), IN("IN");

	private final String symbol;

	SqlOperator(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		return symbol;
	}
}
