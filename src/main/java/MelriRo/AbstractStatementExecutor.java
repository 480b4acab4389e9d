package MelriRo;

/**
 * Base class for statement executors.
 */
abstract class AbstractStatementExecutor extends ExecutorBase {

	/**
	 * Constructor
	 * @param engine Object passed to the base class.
	 */
	public AbstractStatementExecutor(Object engine) {
		super(engine);
	}
	
	/**
	 * Executes a script statement
	 * @param tableName Statement source.
	 * @param fileName File name if any.
	 * @param query Statement text.
	 */
	public abstract void execute(String tableName, String fileName, String[] query);
}
