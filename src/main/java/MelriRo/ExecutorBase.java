package MelriRo;

/**
 * Base of the executors of a script engine.
 */
abstract class ExecutorBase {

	/** Engine the executor runs for */
	protected final Object engine;

	protected ExecutorBase(Object engine) {
		this.engine = engine;
	}
}
