package MelriRo;

/**
 * Comparison operators of join conditions.
 */
enum Operator {
	EQUAL, NOT_EQUAL, LESS, GREATER
}
