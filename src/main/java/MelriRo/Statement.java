package MelriRo;

import java.util.Hashtable;

/**
 * Base of the engine's statements. The engine sets the fields of a statement it creates;
 * execute validates the statement, prepares it, creates its operation and transforms that.
 */
abstract class Statement {

	/** Provider the statement runs against */
	protected OperationProvider provider;

	/** Session the statement runs in */
	protected ClientSession session;

	/** Source the statement reads its rows from */
	protected Object source;

	/** Set to check that the provider supports the statement's operation */
	protected boolean checkProviderSupport = true;

	/** Scope of the script the statement runs in */
	ScopeKey context;

	/** Script that owns the statement */
	ContextOwner owner;

	Hashtable<String, Object> parameters = new Hashtable<String, Object>();

	public ContextOwner getOwner() {
		return owner;
	}

	protected Hashtable<String, Object> getParameters() {
		return parameters;
	}

	/**
	 * Runs the statement.
	 * @return Operation producing the statement's rows
	 */
	public StatementOperation execute() throws Exception {
		validate();
		prepare();
		return transform(createOperation());
	}

	/** Checks the statement can run; statements with requirements override it. */
	protected void validate() throws Exception {
	}

	protected void prepare() throws Exception {
	}

	/** Gets the operation the statement returns for the one it created. */
	protected StatementOperation transform(StatementOperation op) throws Exception {
		return op;
	}

	protected abstract StatementOperation createOperation() throws Exception;
}
