package MelriRo;

/**
 * Switches of the query optimizer.
 */
class OptimizerOptions {

	/** Set to turn off the propagation of ON criteria across joins */
	static boolean disableCriteriaPropagation = false;

	/** Set to print what the optimizer does */
	static boolean debug = false;
}
