package MelriRo;

/**
 * Comparison operators of join conditions.
 */
enum Operator {
	/**
	 * Only equality and less-than exist, so no other comparison can be represented.
	 */
	EQUAL, LESS
}
