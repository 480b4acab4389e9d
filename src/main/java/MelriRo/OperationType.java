package MelriRo;

/**
 * Kinds of asynchronous operations.
 */
enum OperationType {
	/** Call of a function */
	CALL_OPERATION
}
