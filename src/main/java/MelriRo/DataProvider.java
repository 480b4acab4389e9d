/*
 * Contract between the SQL engine and one data source. It covers lifecycle, transaction control,
 * metadata lookups that return arrays of info objects, and statement handling. A Command comes
 * from createCommand with a CommandRequest, and that same Command is then passed to
 * describeParameters, execute and releaseCommand. Every method may throw any exception.
 */
package MelriRo;

/**
 * A data source the SQL engine talks to: connection, transactions, metadata and statements.
 */
public interface DataProvider {

	void connect() throws Exception;

	void disconnect() throws Exception;

	void testConnection() throws Exception;

	boolean isInTransaction() throws Exception;

	void setAutoCommit(boolean autoCommit) throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	void setTransactionIsolation(int level) throws Exception;

	void beginTransaction() throws Exception;

	CatalogInfo[] getCatalogs() throws Exception;

	SchemaInfo[] getSchemas(String catalog) throws Exception;

	/** tableTypes null for all */
	TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception;

	ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;

	IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

	KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception;

	ReferenceInfo[] getReferences(String catalog, String schema, String table) throws Exception;

	ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

	ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure, int index) throws Exception;

	Command createCommand(CommandRequest request) throws Exception;

	ParameterMetadata describeParameters(Command command) throws Exception;

	/**
	 * Runs the command with its bound parameters, capped by maxRows, and returns the
	 * StatementOperation that carries the result.
	 */
	StatementOperation execute(Command command, ParameterList parameters, int maxRows) throws Exception;

	void releaseCommand(Command command) throws Exception;

	BatchUpdater getBatchUpdater() throws Exception;
}
