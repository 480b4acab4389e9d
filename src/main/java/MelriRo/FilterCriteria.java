package MelriRo;

/**
 * Options of the key filter added to a join query: the most keys it may list and the function
 * (the connection's JoinKeyFunction, e.g. UPPER) applied to both sides of text keys.
 */
public class FilterCriteria {

	private final int maxCount;
	private final String functionName;

	/**
	 * Constructor
	 * @param maxCount Most keys the filter may list, negative for no limit
	 * @param nullVal Text of a null key; not needed by the key filter
	 * @param config Connection configuration
	 */
	public FilterCriteria(int maxCount, String nullVal, ConnectionConfig config) {
		this.maxCount = maxCount;
		final String name = (config == null) ? null : config.getProperty("JoinKeyFunction");
		this.functionName = Utils.isNullOrEmpty(name) ? null : name;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public boolean usesFunction() {
		return functionName != null;
	}

	public String getFunctionName() {
		return functionName;
	}

	/**
	 * Applies the key function to a key value.
	 */
	public SqlExpression applyFunction(SqlLiteral value) {
		final SqlArgumentList args = new SqlArgumentList();
		args.add(value);
		return new SqlFunctionCall(functionName, args);
	}
}
