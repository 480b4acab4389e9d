/*
 * Serves catalog, schema, table, column and key metadata, runs SQL statements and executes batched
 * INSERT and DELETE rows against a HiveServer2 server through the Thrift CLI service. Most server
 * calls follow one sequence: build a request on the shared session handle, send it while holding
 * the connection lock, check the status, and poll asynchronous operations until they finish. Then
 * fetch result-set metadata and wrap the operation handle in a result set chosen by protocol
 * version. connect() has to run first, since it fills the settings, resolves hosts and opens the
 * session. Batch rows and per-range errors stay on the instance until clearBatch.
 */
package MelriRo;

import org.apache.hive.service.rpc.thrift.TCLIService;
import org.apache.hive.service.rpc.thrift.TCancelOperationReq;
import org.apache.hive.service.rpc.thrift.TCloseOperationReq;
import org.apache.hive.service.rpc.thrift.TCloseSessionReq;
import org.apache.hive.service.rpc.thrift.TCloseSessionResp;
import org.apache.hive.service.rpc.thrift.TExecuteStatementReq;
import org.apache.hive.service.rpc.thrift.TExecuteStatementResp;
import org.apache.hive.service.rpc.thrift.TGetColumnsReq;
import org.apache.hive.service.rpc.thrift.TGetColumnsResp;
import org.apache.hive.service.rpc.thrift.TGetCrossReferenceReq;
import org.apache.hive.service.rpc.thrift.TGetCrossReferenceResp;
import org.apache.hive.service.rpc.thrift.TGetInfoReq;
import org.apache.hive.service.rpc.thrift.TGetInfoResp;
import org.apache.hive.service.rpc.thrift.TGetInfoType;
import org.apache.hive.service.rpc.thrift.TGetOperationStatusReq;
import org.apache.hive.service.rpc.thrift.TGetOperationStatusResp;
import org.apache.hive.service.rpc.thrift.TGetPrimaryKeysReq;
import org.apache.hive.service.rpc.thrift.TGetPrimaryKeysResp;
import org.apache.hive.service.rpc.thrift.TGetResultSetMetadataReq;
import org.apache.hive.service.rpc.thrift.TGetResultSetMetadataResp;
import org.apache.hive.service.rpc.thrift.TGetSchemasReq;
import org.apache.hive.service.rpc.thrift.TGetSchemasResp;
import org.apache.hive.service.rpc.thrift.TGetTablesReq;
import org.apache.hive.service.rpc.thrift.TGetTablesResp;
import org.apache.hive.service.rpc.thrift.TOpenSessionReq;
import org.apache.hive.service.rpc.thrift.TOpenSessionResp;
import org.apache.hive.service.rpc.thrift.TOperationHandle;
import org.apache.hive.service.rpc.thrift.TOperationState;
import org.apache.hive.service.rpc.thrift.TProtocolVersion;
import org.apache.hive.service.rpc.thrift.TSessionHandle;
import org.apache.hive.service.rpc.thrift.TStatus;
import org.apache.hive.service.rpc.thrift.TStatusCode;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.MyLogger;

import java.io.RandomAccessFile;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as data provider, batch updater and retry handler in one object, so metadata calls,
 * statement execution, batch state and session recovery all share the same session and settings
 * fields. Transactions are not supported: isInTransaction reports false and the other transaction
 * methods below do nothing.
 */
public class HiveDataSource implements DataProvider, BatchUpdater, ErrorRecovery {

    /**
     * Both flags are computed from a fixed literal: lowercased, "ApacheHive" becomes "apachehive",
     * which starts with neither "spark" nor "databricks". Both are therefore false, and the
     * branches guarded by them take the Hive path, such as the GetSchemas and GetTables Thrift
     * calls.
     */
    public static final boolean IS_SPARK = "ApacheHive".toLowerCase().startsWith("spark");
    public static final boolean IS_DATABRICKS = "ApacheHive".toLowerCase().startsWith("databricks");
    /**
     * The Thrift connection shared by the server calls of this instance. It stays null until
     * connect() runs, and testConnection uses that null to decide whether to open a temporary
     * connection. Code synchronizes on this object for a whole request-and-fetch sequence, and on
     * its getLock() object around each individual client RPC.
     */
    protected HiveConnection session;
    /**
     * Filled from the configuration by applySettings and written again later: setFailoverHosts
     * replaces server and port, detectServer may set protocolVersion and useInsertSelectSyntax,
     * and buildBaseUrl strips a leading slash from httpPath.
     */
    protected ConnectionSettings settings;
    /**
     * The connection properties; connect() writes discovery results and host lists back into it,
     * so a later connect with the same object sees them.
     */
    protected ConnectionConfig config;

    /**
     * Running count of rows added through addBatch since the last clearBatch. Its current value is
     * the global row index handed to RowBatch.addRow, and executeBatch sizes its result array with
     * it; after three addBatch calls the rows are numbered 0, 1 and 2 and the results array has
     * length 3.
     */
    private int batchCount;
    /**
     * Row batches in the order they were started. A new RowBatch is appended only when the query
     * differs from the last batch's query, so a run of the same statement shares one batch and its
     * SQL text.
     */
    private ArrayList<RowBatch> batches;
    /**
     * Maps each execution failure to the half-open row range [start, end) it covers. The keys are
     * exception objects compared by identity, so separate failures stay separate entries even with
     * equal messages; getBatchResult and getBatchError scan every entry.
     */
    private Hashtable<Exception, Integer[]> rowErrors;
    /**
     * Read from the upload-API property in connect(). When true, and the batch does not need the
     * INSERT ... SELECT syntax, executeBatch sends insert rows as an uploaded file followed by
     * LOAD DATA instead of SQL statements. It is also passed to each RowBatch as its newline mode.
     */
    private boolean useDbfsUpload;
    /**
     * Set once the remote upload directory has been requested, so executeBatch asks for it only
     * once per connect(); connect() resets it to false.
     */
    private boolean uploadDirReady;
    private boolean deleteRequested = false;

    /**
     * Stores the configuration and an empty settings object; the settings are filled only when
     * applySettings runs from connect() or testConnection(), so calls made before that see default
     * field values.
     */
    public HiveDataSource(ConnectionConfig config) {
        this.config = config;
        this.settings = new ConnectionSettings();
    }

    @Override
    public boolean isInTransaction() throws Exception {
        return false;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
    }

    @Override
    public void commit() throws Exception {
    }

    @Override
    public void rollback() throws Exception {
    }

    @Override
    public void setTransactionIsolation(int level) throws Exception {
    }

    @Override
    public void beginTransaction() throws Exception {
    }

    /**
     * A single catalog is exposed, named by the configuration; the server is not asked.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        String[] catalogNames = new String[1];
        catalogNames[0] = this.config.getCatalogName();
        return CatalogInfo.fromNames(catalogNames);
    }

    /**
     * Returns schemas by one of three routes. With a configured database, only that schema is
     * returned and the server is not called. Otherwise the Thrift GetSchemas call is used, unless
     * UseShowDatabasesQuery is set or IS_SPARK is true, in which case listDatabases runs SHOW
     * DATABASES. The catalog argument only filters the GetSchemas request.
     */
    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        ArrayList schemas = new ArrayList();
        if (DriverUtil.isEmpty(this.settings.database)) {
            boolean useShowDatabases = DriverUtil.parseBoolean(this.config.getProperty("UseShowDatabasesQuery"), false);
            if (!IS_SPARK && !useShowDatabases) {
                logMessage(this.settings.userConnection, this.settings.logger, 2, "Executing Query: " + "GetSchemasReq");
                StatementOperation resultSet = null;
                // Holding the session monitor for the whole request, metadata and fetch sequence
                // keeps other threads from starting operations on this session in between; the
                // inner lock serialises each individual RPC on the shared client.
                synchronized (this.session) {
                    TSessionHandle sessionHandle = this.session.sessionHandle;
                    TOperationHandle handle = null;

                    try {
                        Object lock = this.session.getLock();
                        TGetSchemasReq request = new TGetSchemasReq(sessionHandle);
                        if (!DriverUtil.isEmpty(catalog)) {
                            request.setCatalogName(catalog);
                        }

                        TGetSchemasResp response;
                        synchronized (lock) {
                            response = this.session.client.GetSchemas(request);
                        }

                        handle = response.getOperationHandle();
                        // The handle is stored before the status check so that, if the status is
                        // an error, the catch block can cancel and close the operation the server
                        // may have created.
                        checkStatus(response.getStatus(), this.settings);
                        TGetResultSetMetadataResp metadata;
                        synchronized (lock) {
                            metadata = this.session.client.GetResultSetMetadata(new TGetResultSetMetadataReq(handle));
                        }

                        checkStatus(metadata.getStatus(), this.settings);
                        // Protocol versions of 5 and above get HiveColumnResultSet and lower ones
                        // ThriftResultSet; the same split is used wherever this class builds a
                        // result set.
                        if (this.session.protocolVersion >= 5) {
                            resultSet = new HiveColumnResultSet((SqlQuery) null, metadata.getSchema(), response.getOperationHandle(), this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                        } else {
                            resultSet = new ThriftResultSet((SqlQuery) null, metadata.getSchema(), response.getOperationHandle(), this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                        }

                        while (resultSet.next()) {
                            String catalogName = "";
                            // Column 0 holds the schema name and, when present, column 1 the
                            // catalog; an empty or missing catalog falls back to the configured
                            // name. For example a row ("sales", "") becomes SchemaInfo(configured
                            // catalog, "sales").
                            if (resultSet.getColumnCount() > 1) {
                                catalogName = (String) resultSet.getValue(1, Types.VARCHAR);
                            }

                            if (DriverUtil.isEmpty(catalogName)) {
                                catalogName = this.config.getCatalogName();
                            }

                            schemas.add(new SchemaInfo(catalogName, (String) resultSet.getValue(0, Types.VARCHAR), null));
                        }

                        logMessage(this.settings.userConnection, this.settings.logger, 2, "Executed Query: " + "GetSchemasReq");
                    } catch (Exception error) {
                        // With a handle, cleanup cancels and closes the operation; without one and
                        // with a transport error, it reopens the session. The original error is
                        // then rethrown wrapped in a ProviderException.
                        this.cleanupOperation(handle, this.session, this.settings, error);
                        throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
                    } finally {
                        // The result set is closed on success and failure alike; on the success
                        // path every row has already been copied into the list by then.
                        if (resultSet != null) {
                            resultSet.close();
                        }
                    }
                }

                return (SchemaInfo[]) schemas.toArray(new SchemaInfo[schemas.size()]);
            } else {
                return this.listDatabases();
            }
        } else {
            // The configured database is returned as given, with no check that it exists on the
            // server.
            schemas.add(new SchemaInfo(this.config.getCatalogName(), this.settings.database, null));
            return (SchemaInfo[]) schemas.toArray(new SchemaInfo[schemas.size()]);
        }
    }

    /**
     * With UseDescTableQuery, columns come from DESC through DescribeReader, where an empty schema
     * leaves the table name unqualified. Otherwise the Thrift GetColumns path runs and a null
     * schema is replaced by the configured database, so getColumns(null, null, "t", null) with
     * database "db" asks for the columns of db.t.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        boolean useDescTable = DriverUtil.parseBoolean(this.config.getProperty("UseDescTableQuery"), false);
        if (useDescTable) {
            TableReference tableReference = new TableReference(catalog, schema, table);
            TypeMapper typeMapper = getTypeMapper(this.session);
            DescribeReader reader = new DescribeReader(this.session, this.settings, typeMapper, this);
            return reader.readColumns(tableReference);
        } else {
            if (schema == null) {
                schema = this.settings.database;
            }

            return this.fetchColumns(catalog, schema, table, column);
        }
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return null;
    }

    @Override
    public ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure, int index) throws Exception {
        return new ProcedureParameterInfo[0];
    }

    /**
     * A null type list returns base tables followed by views; otherwise only "TABLE" and "VIEW"
     * entries are honoured and other type names add nothing. For example {"VIEW", "SYSTEM TABLE"}
     * returns views only.
     */
    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
        ArrayList tables = new ArrayList();
        if (tableTypes == null) {
            addTables(tables, this.getBaseTables(catalog, schema, table));
            addTables(tables, this.getViews(catalog, schema, table));
        } else {
            if (DriverUtil.contains(tableTypes, "TABLE")) {
                addTables(tables, this.getBaseTables(catalog, schema, table));
            }

            if (DriverUtil.contains(tableTypes, "VIEW")) {
                addTables(tables, this.getViews(catalog, schema, table));
            }
        }

        return (TableInfo[]) tables.toArray(new TableInfo[tables.size()]);
    }

    /**
     * Index metadata comes from the shared helper only on the GetColumns-based Hive path; in Spark
     * mode or with UseDescTableQuery an empty array is returned.
     */
    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        boolean useDescTable = DriverUtil.parseBoolean(this.config.getProperty("UseDescTableQuery"), false);
        return !IS_SPARK && !useDescTable ? ProviderHelper.getIndexes((MetadataContext) this.session.context, catalog, schema, table) : new IndexInfo[0];
    }

    /**
     * Keys and references are not reported through these methods; fetchColumns attaches primary
     * and foreign key details to each column instead.
     */
    @Override
    public KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception {
        return new KeyInfo[0];
    }

    @Override
    public ReferenceInfo[] getReferences(String catalog, String schema, String table) throws Exception {
        return new ReferenceInfo[0];
    }

    /**
     * A SELECT * FROM NativeQuery(...) request becomes a native HiveCommand; any other request
     * becomes a plain HiveCommand.
     */
    @Override
    public Command createCommand(CommandRequest request) throws Exception {
        Command nativeCommand = createNativeQueryCommand(this.config, request);
        if (nativeCommand != null) {
            return nativeCommand;
        } else {
            return new HiveCommand(this.config, request);
        }
    }

    @Override
    public ParameterMetadata describeParameters(Command command) throws Exception {
        return null;
    }

    /**
     * Chooses how to run a command. Passthrough, set in the settings or on the command, sends the
     * SQL text with parameters bound textually and waits synchronously; a query with no parsed
     * statement takes the same route. Parsed statements go through HiveSqlBuilder: SELECTs are
     * rewritten and run with a result processor, single-row INSERTs become generated INSERT text,
     * and all other statements are re-rendered from the parsed tree. These three all run
     * asynchronously.
     */
    @Override
    public StatementOperation execute(Command command, ParameterList parameters, int maxRows) throws Exception {
        SqlQuery query = command.getRequest().getQuery();
        boolean passthrough = false;
        if (this.settings.queryPassthrough || command.isPassthrough()) {
            passthrough = true;
        }

        if (!passthrough && query.getStatement() != null) {
            HiveSqlBuilder sqlBuilder = new HiveSqlBuilder(this.session);
            sqlBuilder.setOptions(HiveSqlBuilder.DIALECT.createOptions());
            if (query.getSelect() != null) {
                return this.executeQuery(this.session, this.settings, query, parameters, sqlBuilder);
            } else if (query.getInsert() != null && query.getInsert().getRows().size() == 1) {
                String insertSql = this.buildQueryText(query, parameters);
                return this.executeQuery(this.session, this.settings, insertSql, true);
            } else {
                // Parameters are bound into the SQL text and the statement re-parsed before the
                // builder renders it, so the emitted SQL carries literal values rather than
                // placeholders.
                if (parameters != null && parameters.size() > 0) {
                    query = this.applyParameters(query, parameters);
                }

                sqlBuilder.setStatement(query.getStatement());

                String sql = sqlBuilder.toSql();
                return this.executeQuery(this.session, this.settings, sql, true);
            }
        } else {
            String sql = ProviderHelper.bindParameters(query.getSql(), parameters);
            return this.executeQuery(this.session, this.settings, sql);
        }
    }

    /**
     * Returns the query unchanged when there are no parameters; otherwise it renders the SQL with
     * values bound and parses the result into a new SqlQuery, so callers must continue with the
     * returned object.
     */
    private SqlQuery applyParameters(SqlQuery query, ParameterList parameters) throws Exception {
        if (parameters != null && !parameters.isEmpty()) {
            String sql = ProviderHelper.bindParameters(query.getSql(), parameters);
            query = SqlQuery.parse(sql);
        }

        return query;
    }

    /**
     * Prepares a parsed SELECT. On the Hive path ColumnMatcher first rewrites ORDER BY references
     * to select-list expressions, then aggregates are rewritten, then parameters bound. Each step
     * works on the query returned by the previous one, since rewriteAggregates and applyParameters
     * both return freshly parsed queries. The builder's result processor travels with the final
     * query into the result set.
     */
    private StatementOperation executeQuery(HiveConnection connection, ConnectionSettings connectionSettings, SqlQuery query, ParameterList parameters, HiveSqlBuilder sqlBuilder) throws Exception {
        // Column matching is skipped in Spark mode, so ORDER BY items there are sent as parsed.
        if (!IS_SPARK && !IS_DATABRICKS) {
            ColumnMatcher matcher = new ColumnMatcher();
            matcher.rewrite(query);
        }

        query = rewriteAggregates(query, sqlBuilder);
        query = this.applyParameters(query, parameters);
        return this.executeQuery(connection, query, connectionSettings, sqlBuilder.getResultProcessor());
    }

    /**
     * Rewrites the select list in place, then renders SQL through the builder and parses it back.
     * A count_distinct(x) column becomes count(distinct(x)), and any other aggregate is rebuilt
     * from its name, alias and arguments with a true flag. For example SELECT count_distinct(city)
     * FROM t is sent with count(distinct(city)) in that column's place.
     */
    protected static SqlQuery rewriteAggregates(SqlQuery query, SqlBuilder builder) throws Exception {
        SelectStatement select = query.getSelect();

        NodeList columns = select.getColumns();

        for (int index = 0; index < columns.size(); ++index) {
            SelectColumn column = (SelectColumn) columns.get(index);
            if (column instanceof FunctionColumn) {
                FunctionColumn function;
                // count_distinct is matched by name ignoring case; its arguments move inside a
                // distinct(...) wrapper, which becomes the only argument of count.
                if (DriverUtil.equalsIgnoreCase("count_distinct", column.getName())) {
                    function = new FunctionColumn("distinct", ((FunctionColumn) column).getArguments());
                    NodeList countArguments = new NodeList();
                    countArguments.add(function);
                    function = new FunctionColumn("count", countArguments);
                    columns.set(index, function);
                } else if (FunctionNames.isAggregate(column.getName())) {
                    String name = column.getName();
                    function = (FunctionColumn) column;
                    column = new FunctionColumn(name, column.getAlias(), function.getArguments(), true, null);
                    columns.set(index, column);
                }
            }
        }

        // The builder renders the statement with the rewritten column list, WHERE and GROUP BY,
        // and the rendered SQL is parsed into the new query the caller continues with.
        builder.setStatement(select);
        builder.setColumns(columns);
        builder.setWhere(select.getWhere());
        builder.setGroupBy(select.getGroupBy());
        String sql = builder.toSql();
        query = SqlQuery.parse(sql, (ParseOptions) null);
        return query;
    }

    /**
     * Synchronous overload used for metadata and utility statements such as SHOW, DESC, set and
     * use.
     */
    protected StatementOperation executeQuery(HiveConnection connection, ConnectionSettings connectionSettings, String sql) throws Exception {
        return this.executeQuery(connection, connectionSettings, sql, false);
    }

    /**
     * Runs one SQL text and returns its result set or an empty result. In async mode it submits
     * with runAsync and polls GetOperationStatus until FINISHED; CANCELED, ERROR and CLOSED close
     * the operation and throw with the server's message, and passing the deadline closes it and
     * throws a timeout. In sync mode the handle comes straight from ExecuteStatement. An operation
     * without a result set is closed at once; otherwise the returned result set keeps the handle
     * and the caller must close it.
     */
    protected StatementOperation executeQuery(HiveConnection connection, ConnectionSettings connectionSettings, String sql, boolean async) throws Exception {
        synchronized (connection) {
            TExecuteStatementReq request = null;
            TOperationHandle handle = null;
            Object lock = connection.getLock();

            try {
                logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Executing Query: " + sql);
                TExecuteStatementResp response;
                if (async) {
                    long deadline = 0L;
                    long now = System.currentTimeMillis();
                    // asyncQueryTimeout is in milliseconds; zero or less leaves the deadline at 0,
                    // which disables the check. With the default of 300 seconds, a query submitted
                    // at time T is abandoned at the first check after T + 300000.
                    if (connectionSettings.asyncQueryTimeout > 0) {
                        deadline = now + connectionSettings.asyncQueryTimeout;
                    }

                    request = new TExecuteStatementReq(connection.sessionHandle, sql);
                    request.setRunAsync(true);
                    synchronized (lock) {
                        response = connection.client.ExecuteStatement(request);
                    }

                    checkStatus(response.getStatus(), connectionSettings);
                    handle = response.getOperationHandle();
                    TGetOperationStatusReq statusRequest = new TGetOperationStatusReq(handle);
                    TGetOperationStatusResp status;
                    synchronized (lock) {
                        status = connection.client.GetOperationStatus(new TGetOperationStatusReq(handle));
                    }

                    checkStatus(status.getStatus(), connectionSettings);
                    now = System.currentTimeMillis();

                    // Each pass sends one status request and re-checks the state it returns; only
                    // FINISHED ends the loop normally.
                    while (status.getOperationState() != TOperationState.FINISHED_STATE) {
                        if (status.getOperationState() != TOperationState.CANCELED_STATE && status.getOperationState() != TOperationState.ERROR_STATE && status.getOperationState() != TOperationState.CLOSED_STATE) {
                            // The deadline is checked before each re-poll, so an operation can
                            // outlive it by up to one status round trip.
                            if (deadline > 0L && System.currentTimeMillis() > deadline) {
                                synchronized (lock) {
                                    connection.client.CloseOperation(new TCloseOperationReq(handle));
                                }

                                // The handle is cleared after closing so the catch block does not
                                // cancel or close it a second time; with a null handle,
                                // cleanupOperation acts only on transport errors.
                                handle = null;
                                throw new ProviderException("HiveDataContext", "Performing operation timeout");
                            }

                            synchronized (lock) {
                                status = connection.client.GetOperationStatus(statusRequest);
                            }

                            checkStatus(status.getStatus(), connectionSettings);
                        } else {
                            synchronized (lock) {
                                connection.client.CloseOperation(new TCloseOperationReq(handle));
                            }

                            handle = null;
                            throw new ProviderException("HiveDataContext", "Error performing operation: " + status.getErrorMessage());
                        }
                    }
                } else {
                    synchronized (lock) {
                        response = connection.client.ExecuteStatement(new TExecuteStatementReq(connection.sessionHandle, sql));
                    }

                    checkStatus(response.getStatus(), connectionSettings);
                    handle = response.getOperationHandle();
                }

                // Statements that produce no rows, such as set or use, have their operation closed
                // right away and return an empty result, so callers can still iterate and close it
                // the same way.
                if (!handle.isHasResultSet()) {
                    synchronized (lock) {
                        connection.client.CloseOperation(new TCloseOperationReq(handle));
                    }

                    logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Executed Query (Empty ResultSet): " + sql);
                    return (new ResultSetBuilder(connection.context, null)).empty().build();
                }

                TGetResultSetMetadataResp metadata;
                synchronized (lock) {
                    metadata = connection.client.GetResultSetMetadata(new TGetResultSetMetadataReq(handle));
                }

                checkStatus(metadata.getStatus(), connectionSettings);
                logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Executed Query: " + sql);
                // The returned result set keeps the operation open for paging; closing it is left
                // to the caller.
                if (connection.protocolVersion >= 5) {
                    return new HiveColumnResultSet((SqlQuery) null, metadata.getSchema(), handle, connection, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                } else {
                    return new ThriftResultSet((SqlQuery) null, metadata.getSchema(), handle, connection, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                }
            } catch (Exception error) {
                // A null handle here means either the failure came before the server issued one or
                // the code above already closed it.
                this.cleanupOperation(handle, connection, connectionSettings, error);
                throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
            }
        }
    }

    /**
     * SELECT execution with the parsed query and a result processor attached to the result set. It
     * always submits asynchronously, takes the timeout from this.settings, and follows the same
     * poll, close and throw rules as the string overload. A statement with no result set yields an
     * empty result whose column list comes from collectColumns with a null statement, which gives
     * no columns.
     */
    protected StatementOperation executeQuery(HiveConnection connection, SqlQuery query, ConnectionSettings connectionSettings, ResultProcessor resultProcessor) throws Exception {
        TExecuteStatementResp response = null;
        TOperationHandle handle = null;
        TExecuteStatementReq request = null;
        TGetResultSetMetadataResp metadata = null;
        synchronized (connection) {
            Object lock = connection.getLock();

            try {
                try {
                    logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Executing Query: " + query.getSql());
                    long deadline = 0L;
                    long now = System.currentTimeMillis();
                    if (this.settings.asyncQueryTimeout > 0) {
                        deadline = now + this.settings.asyncQueryTimeout;
                    }

                    request = new TExecuteStatementReq(connection.sessionHandle, query.getSql());
                    request.setRunAsync(true);
                    synchronized (lock) {
                        response = connection.client.ExecuteStatement(request);
                    }

                    checkStatus(response.getStatus(), connectionSettings);
                    handle = response.getOperationHandle();
                    TGetOperationStatusReq statusRequest = new TGetOperationStatusReq(handle);
                    TGetOperationStatusResp status;
                    synchronized (lock) {
                        status = connection.client.GetOperationStatus(new TGetOperationStatusReq(handle));
                    }

                    checkStatus(status.getStatus(), connectionSettings);

                    while (status.getOperationState() != TOperationState.FINISHED_STATE) {
                        if (status.getOperationState() != TOperationState.CANCELED_STATE && status.getOperationState() != TOperationState.ERROR_STATE && status.getOperationState() != TOperationState.CLOSED_STATE) {
                            if (deadline > 0L && System.currentTimeMillis() > deadline) {
                                synchronized (lock) {
                                    connection.client.CloseOperation(new TCloseOperationReq(handle));
                                }

                                handle = null;
                                throw new ProviderException("HiveDataContext", "Performing operation timeout");
                            }

                            synchronized (lock) {
                                status = connection.client.GetOperationStatus(statusRequest);
                            }

                            checkStatus(status.getStatus(), connectionSettings);
                        } else {
                            synchronized (lock) {
                                connection.client.CloseOperation(new TCloseOperationReq(handle));
                            }

                            handle = null;
                            throw new ProviderException("HiveDataContext", "Error performing operation: " + status.getErrorMessage());
                        }
                    }

                    if (!handle.isHasResultSet()) {
                        synchronized (lock) {
                            connection.client.CloseOperation(new TCloseOperationReq(handle));
                        }

                        logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Executed Query (Empty ResultSet):" + query.getSql());
                        return (new ResultSetBuilder(connection.context, null)).withData(collectColumns(connection.context, (SqlStatement) null), new Vector()).build();
                    } else {
                        synchronized (lock) {
                            metadata = connection.client.GetResultSetMetadata(new TGetResultSetMetadataReq(handle));
                        }

                        checkStatus(metadata.getStatus(), connectionSettings);
                        logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Executed Query: " + query.getSql());
                        if (connection.protocolVersion >= 5) {
                            return new HiveColumnResultSet(query, metadata.getSchema(), handle, connection, connectionSettings.pageSize, this.settings.resultQueueSize, resultProcessor, (MetadataContext) connection.context);
                        } else {
                            return new ThriftResultSet(query, metadata.getSchema(), handle, connection, connectionSettings.pageSize, this.settings.resultQueueSize, resultProcessor, (MetadataContext) connection.context);
                        }
                    }
                } catch (Exception error) {
                    this.cleanupOperation(handle, connection, connectionSettings, error);
                    throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
                }
            } catch (Throwable error) {
                throw error;
            }
        }
    }

    /**
     * Checks connectivity with a GetInfo request for the DBMS name. With a live session the
     * request goes over it; otherwise a temporary connection is built from freshly applied
     * settings, opened, checked and torn down in finally, leaving this.session untouched. The
     * Timeout property is in seconds: the default 60 becomes 60000 milliseconds.
     */
    @Override
    public void testConnection() throws Exception {
        if (this.session != null) {
            TGetInfoResp response;
            synchronized (this.session.getLock()) {
                TGetInfoReq request = new TGetInfoReq(this.session.sessionHandle, TGetInfoType.CLI_DBMS_NAME);
                response = this.session.client.GetInfo(request);
            }

            if (response != null) {
                checkStatus(response.getStatus(), this.settings);
            }
        } else {
            this.applySettings();
            int timeout = DriverUtil.parseInt(this.config.getProperty("Timeout"), 60) * 1000;
            HiveConnection connection = null;
            connection = new HiveConnection(this.settings.userConnection, this.settings.logfile, timeout);
            connection.configure(this.config);

            try {
                this.openSession(connection, this.settings);
                synchronized (connection.getLock()) {
                    TGetInfoReq request = new TGetInfoReq(connection.sessionHandle, TGetInfoType.CLI_DBMS_NAME);
                    TGetInfoResp response = connection.client.GetInfo(request);
                    if (response != null) {
                        checkStatus(response.getStatus(), this.settings);
                    }
                }
            } finally {
                // Teardown runs only when a transport exists, so a failure inside createTransport
                // leaves nothing to close.
                if (connection != null && connection.hasTransport()) {
                    closeSession(connection, this.settings);
                    connection.transport.close();
                    connection = null;
                }
            }

        }
    }

    /**
     * Order matters here. Settings are applied before the connection is built because its
     * constructor takes the user connection id and log file from them. Host discovery rewrites
     * server and port before openSession creates the transport. Server detection runs after the
     * first session opens because it needs a session handle. Server configuration statements and
     * the USE of the default database run last, on the final session.
     */
    @Override
    public void connect() throws Exception {
        int timeout = DriverUtil.parseInt(this.config.getProperty("Timeout"), 60) * 1000;
        int zooKeeperTimeout = 0;
        // ZooKeeperTimeout is in seconds; the default 40 becomes 40000 milliseconds, used both as
        // the ZooKeeper session timeout and as the wait for the connection.
        zooKeeperTimeout = DriverUtil.parseInt(this.config.getProperty("ZooKeeperTimeout"), 40) * 1000;
        this.applySettings();
        this.session = new HiveConnection(this.settings.userConnection, this.settings.logfile, timeout);
        this.session.configure(this.config);
        // When the slf4j factory returns a MyLogger, it is pointed at the provider's logger with
        // the Verbosity level and the user connection id.
        Logger logger = LoggerFactory.getLogger(HiveDataSource.class);
        if (logger != null && logger instanceof MyLogger) {
            ((MyLogger) logger).setLogger(this.config.getLogger());
            ((MyLogger) logger).setLoggerLevel(DriverUtil.parseInt(this.config.getProperty("Verbosity"), 0));
            ((MyLogger) logger).setUserConnectionId(this.config.getProperty("_userconnection"));
        }

        // ZooKeeper discovery runs once per configuration: after the lookup
        // HasDiscoveryFromZooKeeper is set to "true", so a later connect with the same
        // configuration keeps the stored host list and neither branch runs. The connect string
        // joins the primary server with FailoverHosts; server "h1", port 10000 and FailoverHosts
        // "h2:2181" give "h1:10000,h2:2181".
        boolean discoveredFromZooKeeper = DriverUtil.parseBoolean(this.config.getProperty("HasDiscoveryFromZooKeeper"), false);
        boolean useZooKeeper = DriverUtil.parseBoolean(this.config.getProperty("UseZooKeeperDiscovery"), false);
        if (useZooKeeper && !discoveredFromZooKeeper) {
            String namespace = this.config.getProperty("ZooKeeperNamespace");
            String hosts = this.lookupZooKeeperHosts(this.settings.server + ":" + this.settings.port + "," + this.config.getProperty("FailoverHosts"), namespace, zooKeeperTimeout);
            this.setFailoverHosts(hosts, false);
            this.config.setProperty("HasDiscoveryFromZooKeeper", "true");
        } else if (!useZooKeeper) {
            // Without ZooKeeper, the configured failover hosts are merged after the primary server
            // into comma-separated server and port lists.
            this.setFailoverHosts(this.settings.failoverHosts, true);
        }

        try {
            this.openSession(this.session, this.settings);
            // The monitor on the session keeps other threads off it while it may be closed and
            // reopened with a new protocol version.
            synchronized (this.session) {
                // Reopen the session when the detected server version changes the protocol version
                if (this.detectServer(this.session, this.settings)) {
                    closeSession(this.session, this.settings);
                    this.openSession(this.session, this.settings);
                }
            }

            // Each comma-separated entry is sent as its own SET statement and its output
            // discarded: "a=1,b=2" becomes "set a=1" then "set b=2".
            if (!DriverUtil.isEmpty(this.config.getProperty("ServerConfigurations"))) {
                String[] configurations = DriverUtil.split(this.config.getProperty("ServerConfigurations"), ",");

                for (int index = 0; index < configurations.length; ++index) {
                    this.drainResults(this.executeQuery(this.session, this.settings, "set " + configurations[index]));
                }
            }

            // The database name is quoted by the dialect before USE, so names with special
            // characters reach the server intact.
            if (!DriverUtil.isEmpty(this.settings.database)) {
                String database = HiveSqlBuilder.DIALECT.quoteIdentifier(this.settings.database);
                this.drainResults(this.executeQuery(this.session, this.settings, "use " + database));
            }
        } catch (ProviderException error) {
            // Only ProviderException failures are logged here before being rethrown; other
            // exception types pass through unlogged.
            ProviderLogger providerLogger = this.config.getLogger();
            if (providerLogger != null) {
                providerLogger.log(1, LogSource.GENERAL.named("CoreException"), error.getMessage());
            }

            throw error;
        }

        // A value that fails to parse turns the upload route off rather than failing the
        // connection.
        try {
            this.useDbfsUpload = DriverUtil.parseBoolean(this.config.getProperty("UseDatabricksUploadApi"), false);
        } catch (Exception error) {
            this.useDbfsUpload = false;
        }

        this.uploadDirReady = false;
    }

    /**
     * Closes the session and then the transport. A failure is logged with the user connection id
     * and rethrown; the session field is kept either way.
     */
    @Override
    public void disconnect() throws Exception {
        if (this.session != null) {
            try {
                closeSession(this.session, this.settings);
                this.session.transport.close();
            } catch (Exception error) {
                ProviderLogger providerLogger = this.config.getLogger();
                if (providerLogger != null) {
                    providerLogger.log(1, LogSource.CONNECTION.named("CoreException"), "Connection [" + this.settings.userConnection + "] disconnect failed. Message [" + DriverUtil.getErrorMessage(error) + "]");
                }

                throw error;
            }
        }
    }

    @Override
    public BatchUpdater getBatchUpdater() throws Exception {
        return null;
    }

    @Override
    public void releaseCommand(Command command) throws Exception {
    }

    @Override
    public void addBatch(Command command, SqlQuery query) throws Exception {
        this.addBatch(command, query, (ParameterList) null);
    }

    /**
     * Accepts only INSERT and DELETE. Consecutive rows with an equal query share the last
     * RowBatch; a different query starts a new one, even if an earlier batch had the same query.
     * For INSERT A, INSERT A, DELETE B, INSERT A the batches are [A: rows 0-1], [B: row 2], [A:
     * row 3].
     */
    @Override
    public void addBatch(Command command, SqlQuery query, ParameterList parameters) throws Exception {
        if (query.getCommandType() != CommandType.INSERT && query.getCommandType() != CommandType.DELETE) {
            throw new ProviderException("CoreException", "Only the INSERT and DELETE operation supported.");
        } else {
            // The batch list is created lazily and set back to null by clearBatch, which
            // getBatchSize uses to report 0.
            if (this.batches == null) {
                this.batches = new ArrayList();
            }

            RowBatch batch = null;
            if (this.batches.size() > 0) {
                batch = this.batches.get(this.batches.size() - 1);
            }

            // Only the last batch is a candidate for reuse; queries interleaved with others start
            // fresh batches.
            if (batch == null) {
                batch = new RowBatch(query, this.config, this.settings, this.session, this.useDbfsUpload);
                this.batches.add(batch);
            } else if (!batch.getQuery().equals(query)) {
                batch = new RowBatch(query, this.config, this.settings, this.session, this.useDbfsUpload);
                this.batches.add(batch);
            }

            // Delete mode must be set before addRow, because addRow chooses between a WHERE filter
            // and a VALUES tuple from it; set afterwards, the first delete row would be rendered
            // as insert values.
            if (query.getCommandType() == CommandType.DELETE) {
                this.deleteRequested = true;
                batch.setDeleteMode(true);
            }

            // The row index is read before the increment, so rows are numbered from 0 in the order
            // they were added.
            batch.addRow(this.batchCount, parameters);
            ++this.batchCount;
        }
    }

    /**
     * Resets the count and drops all batches and errors; afterwards getBatchSize returns 0 and
     * getBatchResult returns 1 for any row.
     */
    @Override
    public void clearBatch() throws Exception {
        this.batchCount = 0;
        if (this.batches != null) {
            this.batches.clear();
            this.batches = null;
        }

        if (this.rowErrors != null) {
            this.rowErrors.clear();
            this.rowErrors = null;
        }

    }

    /**
     * Runs every batch in order and returns one entry per added row: 1 for success, 0 for failure
     * or not loaded. A batch either sends its chunks as SQL statements, one statement per chunk,
     * or, on the upload route, writes them to a local file, uploads it and loads it with LOAD
     * DATA. Statement and load failures are recorded in rowErrors with their row ranges instead of
     * being thrown; errors from file handling and the upload itself propagate.
     */
    @Override
    public int[] executeBatch() throws Exception {
        if (this.batches != null && this.batches.size() != 0) {
            // Elements default to 0, so rows that no branch marks as successful read as failed.
            int[] results = new int[this.batchCount];
            StringBuilder sql = new StringBuilder();

            for (int batchIndex = 0; batchIndex < this.batches.size(); ++batchIndex) {
                Exception failure = null;
                RowBatch batch = this.batches.get(batchIndex);
                // finish moves the batch's open buffer into its chunk queue, so the loops below
                // see every added row.
                batch.finish(this.batchCount);
                // Batches needing the INSERT ... SELECT syntax, and every batch when the upload
                // route is off, go through SQL statements.
                boolean useUpload = !batch.isLegacyServer() && this.useDbfsUpload;
                if (!useUpload) {
                    while (batch.hasPending()) {
                        sql.setLength(0);
                        failure = null;

                        // The builder is shared across chunks: it is emptied first, and
                        // nextStatement appends the complete statement text, header included.
                        Integer[] range = batch.nextStatement(sql, useUpload);

                        try {
                            this.executeQuery(this.session, this.settings, sql.toString());
                        } catch (Exception error) {
                            failure = error;
                            this.recordRowError(error, range);
                        } finally {
                            // Marks every row of the chunk, [start, end), with the outcome; a
                            // chunk covering rows 0 to 3 that succeeds sets results[0], results[1]
                            // and results[2] to 1.
                            for (int row = range[0]; row < range[1].intValue(); ++row) {
                                results[row] = failure == null ? 1 : 0;
                            }

                        }
                    }
                } else {
                    // The upload directory is requested once per connect() and then reused by
                    // later batches; its failures are only logged inside createUploadDirectory.
                    if (!this.uploadDirReady) {
                        batch.createUploadDirectory();
                        this.uploadDirReady = true;
                    }

                    // A fresh local file per batch; it is written, closed, uploaded and deleted
                    // within this iteration.
                    batch.createTempFile();
                    // Tracks the smallest start and largest end over all chunks written to the
                    // file, -1 meaning unset. Chunks {0,2} and {2,5} give {0,5}, the range marked
                    // loaded or failed as a whole.
                    int[] uploadedRange = new int[]{-1, -1};

                    boolean loaded;
                    // The builder is cleared before each chunk, so each write pair below puts
                    // exactly one chunk's raw rows and a newline into the file.
                    while (batch.hasPending()) {
                        sql.setLength(0);
                        Integer[] range = batch.nextStatement(sql, useUpload);
                        if (range[0] < uploadedRange[0] || uploadedRange[0] < 0) {
                            uploadedRange[0] = range[0];
                        }

                        if (range[1] > uploadedRange[1] || uploadedRange[1] < 0) {
                            uploadedRange[1] = range[1];
                        }

                        batch.write(sql.toString());
                        batch.write("\n");
                    }

                    batch.closeTempFile();
                    loaded = false;

                    try {
                        // When LOAD DATA fails, the uploaded range is recorded as one error and
                        // the remote file deleted. An exception from uploadFile itself leaves this
                        // method after the finally block runs.
                        if (batch.uploadFile()) {
                            try {
                                batch.loadIntoTable(this.session);
                                loaded = true;
                            } catch (Exception error) {
                                // The recorded range is the union over all chunks, so a failed
                                // load marks every row written to this file as failed.
                                this.recordRowError(error, new Integer[]{uploadedRange[0], uploadedRange[1]});
                                batch.deleteUploadedFile();
                            }
                        } else {
                            batch.deleteUploadedFile();
                        }
                    } finally {
                        // The local file is deleted whatever happened; rows are marked successful
                        // only when the load completed.
                        batch.deleteTempFile();
                        if (loaded) {
                            for (int row = uploadedRange[0]; row < uploadedRange[1]; ++row) {
                                results[row] = 1;
                            }
                        }

                    }
                }
            }

            return results;
        } else {
            // With nothing queued the result is a single 0 rather than an empty array.
            return new int[]{0};
        }
    }

    /**
     * Creates the table lazily, so getBatchResult and getBatchError can take their no-error
     * shortcut while it is null.
     */
    private void recordRowError(Exception error, Integer[] range) {
        if (this.rowErrors == null) {
            this.rowErrors = new Hashtable();
        }

        this.rowErrors.put(error, range);
    }

    /**
     * Returns 0 when the row falls inside any recorded range and 1 otherwise, including when no
     * errors were recorded. With a recorded range {3,6}, rows 3, 4 and 5 give 0 and row 6 gives 1.
     */
    @Override
    public int getBatchResult(int row) {
        if (this.rowErrors == null) {
            return 1;
        } else {
            Enumeration keys = this.rowErrors.keys();

            while (keys.hasMoreElements()) {
                Exception error = (Exception) keys.nextElement();
                Integer[] range = this.rowErrors.get(error);
                if (range != null && range.length == 2 && row >= range[0] && row < range[1]) {
                    return 0;
                }
            }

            return 1;
        }
    }

    /**
     * Returns the error whose range contains the row, or null. Hashtable enumeration order is
     * unspecified, so when ranges overlap any one of the matching errors may be returned.
     */
    @Override
    public Exception getBatchError(int row) {
        if (this.rowErrors == null) {
            return null;
        } else {
            Enumeration keys = this.rowErrors.keys();

            while (keys.hasMoreElements()) {
                Exception error = (Exception) keys.nextElement();
                Integer[] range = this.rowErrors.get(error);
                if (range != null && range.length == 2 && row >= range[0] && row < range[1]) {
                    return error;
                }
            }

            return null;
        }
    }

    @Override
    public int getBatchSize() {
        return this.batches == null ? 0 : this.batchCount;
    }

    /**
     * Decides whether a failed call may be retried after reopening the session. Only a
     * RetryableException, which checkStatus raises for "Invalid SessionHandle", or an exception
     * whose message contains that text qualifies. For the "Transport" error type the transport is
     * dropped so openSession builds a new one. A RetryableException while reopening still reports
     * true; any other reopen failure reports false.
     */
    @Override
    public boolean canRetry(Exception error) {
        boolean recovered = true;
        String errorType = null;
        String message = error.getMessage();
        if (error instanceof RetryableException) {
            errorType = ((RetryableException) error).getErrorType();
        } else if (!DriverUtil.containsText(message, "Invalid SessionHandle", true)) {
            return false;
        }

        if (!DriverUtil.isEmpty(errorType) && DriverUtil.equalsIgnoreCase(errorType, "Transport")) {
            this.session.transport = null;
        }

        try {
            this.openSession(this.session, this.settings);
        } catch (RetryableException retryError) {
            ;
        } catch (Exception openError) {
            recovered = false;
        }

        return recovered;
    }

    @Override
    public void onRetryFailed(Exception error) {
    }

    /**
     * Lists schemas with SHOW DATABASES, reading the name from column 0 and pairing it with the
     * configured catalog. validateConnection fails fast when connect() has not created a
     * transport.
     */
    protected SchemaInfo[] listDatabases() throws Exception {
        validateConnection(this.session);
        ArrayList schemas = new ArrayList();
        StatementOperation resultSet = executeQuery(this.session, this.settings, "SHOW DATABASES");

        try {
            while (resultSet.next()) {
                String schemaName = (String) resultSet.getValue(0, Types.VARCHAR);
                schemas.add(new SchemaInfo(this.config.getCatalogName(), schemaName, null));
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }

        }

        return (SchemaInfo[]) schemas.toArray(new SchemaInfo[schemas.size()]);
    }

    /**
     * A null array adds nothing; otherwise entries are appended in order.
     */
    private static void addTables(List<TableInfo> target, TableInfo[] tables) {
        if (tables != null) {
            int count = tables.length;

            for (int index = 0; index < count; ++index) {
                TableInfo table = tables[index];
                target.add(table);
            }

        }
    }

    /**
     * Base tables come from the GetTables Thrift call on the Hive path; with UseShowTablesQuery,
     * or in Spark mode, they come from SHOW TABLES per schema.
     */
    private TableInfo[] getBaseTables(String catalog, String schema, String table) throws Exception {
        boolean useShowTables = DriverUtil.parseBoolean(this.config.getProperty("UseShowTablesQuery"), false);
        if (!IS_SPARK && !useShowTables) {
            return this.queryTables(catalog, schema, table, "TABLE");
        } else {
            return this.getTablesWithDetect(catalog, schema, table);
        }
    }

    /**
     * In Spark mode views are found by describing each table, and only when DetectView is on;
     * otherwise GetTables is asked for the VIEW type.
     */
    private TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
        if (IS_SPARK) {
            return this.settings.detectView ? this.getSparkViews(catalog, schema, table) : new TableInfo[0];
        } else {
            return this.queryTables(catalog, schema, table, "VIEW");
        }
    }

    /**
     * Requests one table type through GetTables, leaving catalog, schema and table unset when
     * empty so the server does not filter on them. Result columns are read by position: 0 catalog,
     * 1 schema, 2 name, 3 type, 4 remarks.
     */
    private TableInfo[] queryTables(String catalog, String schema, String table, String tableType) throws Exception {
        logMessage(this.settings.userConnection, this.settings.logger, 2, "Executing Query: " + "GetTablesReq [" + tableType.toUpperCase() + "]");
        StatementOperation resultSet = null;
        ArrayList tables = new ArrayList();
        synchronized (this.session) {
            TSessionHandle sessionHandle = this.session.sessionHandle;
            TOperationHandle handle = null;

            try {
                Object lock = this.session.getLock();
                TGetTablesReq request = new TGetTablesReq(sessionHandle);
                if (!DriverUtil.isEmpty(catalog)) {
                    request.setCatalogName(catalog);
                }

                if (!DriverUtil.isEmpty(schema)) {
                    request.setSchemaName(schema);
                }

                if (!DriverUtil.isEmpty(table)) {
                    request.setTableName(table);
                }

                // The type is upper-cased, so "view" and "VIEW" request the same thing.
                request.addToTableTypes(tableType.toUpperCase());
                TGetTablesResp response;
                synchronized (lock) {
                    response = this.session.client.GetTables(request);
                }

                checkStatus(response.getStatus(), this.settings);
                handle = response.getOperationHandle();
                TGetResultSetMetadataResp metadata;
                synchronized (lock) {
                    metadata = this.session.client.GetResultSetMetadata(new TGetResultSetMetadataReq(handle));
                }

                checkStatus(metadata.getStatus(), this.settings);
                if (this.session.protocolVersion >= 5) {
                    resultSet = new HiveColumnResultSet((SqlQuery) null, metadata.getSchema(), response.getOperationHandle(), this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                } else {
                    resultSet = new ThriftResultSet((SqlQuery) null, metadata.getSchema(), response.getOperationHandle(), this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                }

                while (resultSet.next()) {
                    String catalogName = (String) resultSet.getValue(0, Types.VARCHAR);
                    if (DriverUtil.isEmpty(catalogName)) {
                        catalogName = this.config.getCatalogName();
                    }
                    // A row ("", "db", "t", "TABLE", "x") gives a TableInfo with the configured
                    // catalog, schema "db", name "t", type "TABLE" and remarks "x".
                    tables.add(new TableInfo(catalogName, (String) resultSet.getValue(1, Types.VARCHAR), (String) resultSet.getValue(2, Types.VARCHAR), (String) resultSet.getValue(3, Types.VARCHAR), null, (String) resultSet.getValue(4, Types.VARCHAR), false, null));
                }

                logMessage(this.settings.userConnection, this.settings.logger, 2, "Executed Query: " + "GetTablesReq" + " [" + tableType.toUpperCase() + "]");
            } catch (Exception error) {
                // Outside Spark mode the error cleans up the operation and is rethrown; in Spark
                // mode it is only logged and the rows gathered so far are returned.
                if (!IS_SPARK) {
                    this.cleanupOperation(handle, this.session, this.settings, error);
                    throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
                } else {
                    logMessage(this.settings.userConnection, this.settings.logger, 0, "Error [GetTablesReq]: " + error.getMessage());
                }
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }

            }

            return (TableInfo[]) tables.toArray(new TableInfo[tables.size()]);
        }
    }

    /**
     * Builds the view list per schema: every schema from getSchemas when none is given, otherwise
     * just the one. Each schema's tables are listed with SHOW TABLES and, in Spark mode, described
     * one by one so that only those detected as views remain; this costs one DESCRIBE per table.
     */
    private TableInfo[] getSparkViews(String catalog, String schema, String table) throws Exception {
        List schemaNames = new ArrayList();
        List views = new ArrayList();
        if (DriverUtil.isEmpty(schema)) {
            SchemaInfo[] schemas = this.getSchemas(catalog);

            for (int index = 0; index < schemas.length; ++index) {
                schemaNames.add(schemas[index].getSchemaName());
            }
        } else {
            schemaNames.add(schema);
        }

        for (int index = 0; index < schemaNames.size(); ++index) {
            String schemaName = (String) schemaNames.get(index);
            List<String> tableNames = this.listTableNames(schemaName, table);
            if (IS_SPARK) {
                this.collectViews(catalog, schemaName, tableNames, views);
            } else {
                for (String tableName : tableNames) {
                    views.add(new TableInfo(catalog, schemaName, tableName, "TABLE", null, null, false, null));
                }
            }
        }

        return (TableInfo[]) views.toArray(new TableInfo[views.size()]);
    }

    /**
     * Same per-schema listing as getSparkViews. In Spark mode with DetectView each table is
     * described so views can be dropped and comments attached; otherwise every listed name is
     * reported as TABLE without remarks.
     */
    private TableInfo[] getTablesWithDetect(String catalog, String schema, String table) throws Exception {
        List schemaNames = new ArrayList();
        List tables = new ArrayList();
        if (DriverUtil.isEmpty(schema)) {
            SchemaInfo[] schemas = this.getSchemas(catalog);

            for (int index = 0; index < schemas.length; ++index) {
                schemaNames.add(schemas[index].getSchemaName());
            }
        } else {
            schemaNames.add(schema);
        }

        for (int index = 0; index < schemaNames.size(); ++index) {
            String schemaName = (String) schemaNames.get(index);
            List<String> tableNames = this.listTableNames(schemaName, table);
            if (IS_SPARK && this.settings.detectView) {
                this.collectTables(catalog, schemaName, tableNames, tables);
            } else {
                for (String tableName : tableNames) {
                    tables.add(new TableInfo(catalog, schemaName, tableName, "TABLE", null, null, false, null));
                }
            }
        }

        return (TableInfo[]) tables.toArray(new TableInfo[tables.size()]);
    }

    /**
     * Runs SHOW TABLES IN the backtick-quoted schema and collects the name column located by
     * findNameColumn. The filter is an exact name match ignoring case, not a pattern: "Orders"
     * keeps "orders" but not "orders_old".
     */
    private List<String> listTableNames(String schema, String tableFilter) throws Exception {
        StatementOperation resultSet = executeQuery(this.session, this.settings, "SHOW TABLES IN " + quoteName(schema));
        List tableNames = new ArrayList();

        try {
            // The name column is located by its header, with index 0 as the fallback.
            Object[] nameColumn = findNameColumn(resultSet.getColumns());
            int nameIndex = (Integer) nameColumn[0];

            while (resultSet.next()) {
                String tableName = (String) resultSet.getValue(nameIndex, Types.VARCHAR);
                if (!DriverUtil.isEmpty(tableFilter)) {
                    if (DriverUtil.equalsIgnoreCase(tableName, tableFilter)) {
                        tableNames.add(tableName);
                    }
                } else {
                    tableNames.add(tableName);
                }
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }

        }

        return tableNames;
    }

    /**
     * Describes each listed table and keeps it when the detected type is TABLE or no type was
     * detected, so only views are dropped. A table whose DESCRIBE failed, giving null details, is
     * left out entirely.
     */
    private void collectTables(String catalog, String schema, List<String> tableNames, List<TableInfo> tables) throws Exception {
        for (int index = 0; index < tableNames.size(); ++index) {
            String tableType = null;
            String comment = null;
            String tableName = tableNames.get(index);
            Hashtable details = this.describeTable(schema, tableName);
            if (details != null) {
                if (details.containsKey("TableType")) {
                    String detectedType = (String) details.get("TableType");
                    if (DriverUtil.equalsIgnoreCase(detectedType, "TABLE")) {
                        tableType = "TABLE";
                    } else if (DriverUtil.equalsIgnoreCase(detectedType, "VIEW")) {
                        tableType = "VIEW";
                    }
                }

                if (details.containsKey("Comment")) {
                    comment = (String) details.get("Comment");
                }

                if (tableType == null || DriverUtil.equalsIgnoreCase("TABLE", tableType)) {
                    tables.add(new TableInfo(catalog, schema, tableName, tableType, null, comment, false, null));
                }
            }
        }

    }

    /**
     * Keeps only tables whose DESCRIBE output marks them as VIEW; failed describes and undetected
     * types are skipped.
     */
    private void collectViews(String catalog, String schema, List<String> tableNames, List<TableInfo> views) throws Exception {
        for (int index = 0; index < tableNames.size(); ++index) {
            String tableName = tableNames.get(index);
            Hashtable details = this.describeTable(schema, tableName);
            if (details != null) {
                String tableType = null;
                String comment = null;
                if (details.containsKey("TableType") && DriverUtil.equalsIgnoreCase((String) details.get("TableType"), "VIEW")) {
                    tableType = "VIEW";
                }

                if (details.containsKey("Comment")) {
                    comment = (String) details.get("Comment");
                }

                if (!DriverUtil.isEmpty(tableType) && DriverUtil.equalsIgnoreCase(tableType, "VIEW")) {
                    views.add(new TableInfo(catalog, schema, tableName, tableType, null, comment, false, null));
                }
            }
        }

    }

    /**
     * Runs "<DescribeCommand> FORMATTED `schema`.`table`", for example DESCRIBE FORMATTED
     * `db`.`t`, and reduces its rows to two keys, TableType and Comment. A failing statement is
     * logged and returns null instead of throwing, so one unreadable table does not stop the
     * listing.
     */
    private Hashtable describeTable(String schema, String table) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append(this.settings.describeCommand).append(" FORMATTED ").append(quoteName(schema)).append(".").append(quoteName(table));

        StatementOperation resultSet;
        try {
            resultSet = executeQuery(this.session, this.settings, sql.toString());
        } catch (Exception error) {
            ProviderLogger providerLogger = this.config.getLogger();
            if (providerLogger != null) {
                providerLogger.log(2, LogSource.CONNECTION.forConnection(this.settings.userConnection), DriverUtil.format(" Failed to query table information, table name: {0}.{1}, error: {2}", new String[]{schema, table, DriverUtil.getErrorMessage(error)}));
            }

            return null;
        }

        Hashtable details = new Hashtable();

        try {
            Object[] nameColumn = findNameColumn(resultSet.getColumns());
            int nameIndex = (Integer) nameColumn[0];
            // Single-column output, headed "result", carries each line in one string that serves
            // as both name and value; otherwise the value sits in the column right after the name.
            boolean singleColumn = (Boolean) nameColumn[1];

            while (resultSet.next()) {
                String name = (String) resultSet.getValue(nameIndex, Types.VARCHAR);
                String value = singleColumn ? name : (String) resultSet.getValue(nameIndex + 1, Types.VARCHAR);
                // Every row is tested, so a later row that yields a type overwrites an earlier
                // one.
                String tableType = this.getTableType(name, value);
                if (tableType != null) {
                    details.put("TableType", tableType);
                }

                // A Comment row stores its value under Comment; with single-column output that
                // value is the whole line.
                if (DriverUtil.equalsIgnoreCase(name, "Comment")) {
                    details.put("Comment", value);
                    continue;
                }
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }

        }

        return details;
    }

    /**
     * Derives a table type from one DESCRIBE row. A name containing "Table Type:" or equal to
     * "Type" gives VIEW when the value contains VIEW and TABLE otherwise; a Provider row whose
     * value contains delta gives TABLE; any other row gives null. So ("Table Type:",
     * "MANAGED_TABLE") gives TABLE and ("Type", "VIEW") gives VIEW.
     */
    private String getTableType(String name, String value) throws Exception {
        String tableType = null;
        if (!DriverUtil.containsText(name, "Table Type:", true) && !DriverUtil.equalsIgnoreCase(name, "Type")) {
            if (DriverUtil.containsText(name, "Provider", true) && DriverUtil.containsText(value, "delta", true)) {
                tableType = "TABLE";
            }
        } else if (DriverUtil.containsText(value, "VIEW", true)) {
            tableType = "VIEW";
        } else {
            tableType = "TABLE";
        }

        return tableType;
    }

    /**
     * Finds the column holding names in SHOW TABLES or DESCRIBE output and returns {index,
     * singleColumn}. The first column named tablename or col_name wins with singleColumn false; a
     * column named result wins with singleColumn true; with neither, index 0 is used. Columns
     * [database, tableName, isTemporary] give {1, false}.
     */
    private static Object[] findNameColumn(ColumnInfo[] columns) throws Exception {
        boolean singleColumn = false;
        int foundIndex = 0;

        for (int index = 0; index < columns.length; ++index) {
            String columnName = columns[index].getName();
            if (!DriverUtil.equalsIgnoreCase(columnName, "tablename") && !DriverUtil.equalsIgnoreCase(columnName, "col_name")) {
                if (DriverUtil.equalsIgnoreCase(columnName, "result")) {
                    singleColumn = true;
                    foundIndex = index;
                    break;
                }
            } else {
                foundIndex = index;
                break;
            }
        }

        return new Object[]{foundIndex, singleColumn};
    }

    /**
     * Fetches primary key rows for one table through GetPrimaryKeys, returning null when schema or
     * table is empty or the operation has no result set; the caller closes a returned result set.
     * The status loop has no deadline and ends on FINISHED or on a terminal state that closes the
     * operation and throws; the catch below then also tries to cancel and close it, ignoring
     * errors from those calls.
     */
    private AbstractRowSet getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        if (DriverUtil.isEmpty(schema) || DriverUtil.isEmpty(table)) {
            if (this.config.getLogger() != null) {
                this.config.getLogger().log(2, LogSource.GENERAL.named("RetrievePrimaryKeys"), "Get primary keys failed as the schema or table is empty.");
            }

            return null;
        }
        TOperationHandle handle = null;

        try {
            TGetPrimaryKeysReq request = new TGetPrimaryKeysReq(this.session.sessionHandle);
            request.setCatalogName(catalog);
            request.setSchemaName(schema);
            request.setTableName(table);
            Object lock = this.session.getLock();
            TGetPrimaryKeysResp response;
            synchronized (lock) {
                response = this.session.client.GetPrimaryKeys(request);
            }

            checkStatus(response.getStatus(), this.settings);
            handle = response.getOperationHandle();
            TGetOperationStatusReq statusRequest = new TGetOperationStatusReq(handle);
            TGetOperationStatusResp status;
            synchronized (lock) {
                status = this.session.client.GetOperationStatus(new TGetOperationStatusReq(handle));
            }

            checkStatus(status.getStatus(), this.settings);

            while (status.getOperationState() != TOperationState.FINISHED_STATE) {
                if (status.getOperationState() != TOperationState.CANCELED_STATE && status.getOperationState() != TOperationState.ERROR_STATE && status.getOperationState() != TOperationState.CLOSED_STATE) {
                    synchronized (lock) {
                        status = this.session.client.GetOperationStatus(statusRequest);
                    }

                    checkStatus(status.getStatus(), this.settings);
                } else {
                    synchronized (lock) {
                        this.session.client.CloseOperation(new TCloseOperationReq(handle));
                    }

                    throw new ProviderException("HiveDataContext", "Error performing operation: " + status.getErrorMessage());
                }
            }

            // Without a result set the operation is closed and null returned, which fetchColumns
            // treats as no keys.
            if (handle.isHasResultSet()) {
                TGetResultSetMetadataResp metadata;
                synchronized (lock) {
                    metadata = this.session.client.GetResultSetMetadata(new TGetResultSetMetadataReq(handle));
                }
                checkStatus(metadata.getStatus(), this.settings);
                if (this.session.protocolVersion >= 5) {
                    return new HiveColumnResultSet((SqlQuery) null, metadata.getSchema(), handle, this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                } else {
                    return new ThriftResultSet((SqlQuery) null, metadata.getSchema(), handle, this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                }
            } else {
                synchronized (lock) {
                    this.session.client.CloseOperation(new TCloseOperationReq(handle));
                }

                return null;
            }
        } catch (Exception error) {
            this.cleanupOperation(handle, this.session, this.settings, error);
            throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
        }
    }

    /**
     * Fetches foreign keys defined on the given table, filtering only on the foreign side; the
     * primary-side fields of the request are left unset. Polling, result set choice and cleanup
     * follow getPrimaryKeys.
     */
    private AbstractRowSet getCrossReference(String foreignCatalog, String foreignSchema, String foreignTable) throws Exception {
        TOperationHandle handle = null;

        try {
            TGetCrossReferenceReq request = new TGetCrossReferenceReq(this.session.sessionHandle);
            request.setForeignCatalogName(foreignCatalog);
            request.setForeignSchemaName(foreignSchema);
            request.setForeignTableName(foreignTable);
            Object lock = this.session.getLock();
            TGetCrossReferenceResp response;
            synchronized (lock) {
                response = this.session.client.GetCrossReference(request);
            }

            checkStatus(response.getStatus(), this.settings);
            handle = response.getOperationHandle();
            TGetOperationStatusReq statusRequest = new TGetOperationStatusReq(handle);
            TGetOperationStatusResp status;
            synchronized (lock) {
                status = this.session.client.GetOperationStatus(new TGetOperationStatusReq(handle));
            }

            checkStatus(status.getStatus(), this.settings);

            while (status.getOperationState() != TOperationState.FINISHED_STATE) {
                if (status.getOperationState() != TOperationState.CANCELED_STATE && status.getOperationState() != TOperationState.ERROR_STATE && status.getOperationState() != TOperationState.CLOSED_STATE) {
                    synchronized (lock) {
                        status = this.session.client.GetOperationStatus(statusRequest);
                    }
                    checkStatus(status.getStatus(), this.settings);
                } else {
                    synchronized (lock) {
                        this.session.client.CloseOperation(new TCloseOperationReq(handle));
                    }
                    throw new ProviderException("HiveDataContext", "Error performing operation: " + status.getErrorMessage());
                }
            }

            if (handle.isHasResultSet()) {
                TGetResultSetMetadataResp metadata;
                synchronized (lock) {
                    metadata = this.session.client.GetResultSetMetadata(new TGetResultSetMetadataReq(handle));
                }
                checkStatus(metadata.getStatus(), this.settings);
                if (this.session.protocolVersion >= 5) {
                    return new HiveColumnResultSet((SqlQuery) null, metadata.getSchema(), handle, this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                } else {
                    return new ThriftResultSet((SqlQuery) null, metadata.getSchema(), handle, this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                }
            } else {
                synchronized (lock) {
                    this.session.client.CloseOperation(new TCloseOperationReq(handle));
                }
                return null;
            }
        } catch (Exception error) {
            this.cleanupOperation(handle, this.session, this.settings, error);
            throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
        }
    }

    /**
     * Builds ColumnInfo entries from the Thrift GetColumns call, enriched with key data. When
     * EnablePrimaryKeys is on and the server version passes the check, primary and foreign key
     * rows are first read into maps keyed by column name. The GetColumns operation is then polled
     * until finished and each row converted to a ColumnInfo.
     */
    private ColumnInfo[] fetchColumns(String catalog, String schema, String table, String column) throws Exception {
        TOperationHandle handle = null;
        AbstractRowSet resultSet = null;
        TGetColumnsReq request = new TGetColumnsReq(this.session.sessionHandle);
        request.setCatalogName(catalog);
        request.setSchemaName(schema);
        request.setTableName(table);
        request.setColumnName(column);

        Hashtable primaryKeys = new Hashtable();
        Hashtable foreignKeys = new Hashtable();
        // A string comparison, not a numeric one: "3.1.3" compares above "2.1.0". serverVersion is
        // filled by detectServer during connect().
        if (this.settings.enablePrimaryKeys && this.session.serverVersion.compareTo("2.1.0") >= 0) {
            resultSet = getPrimaryKeys(catalog, schema == null ? this.settings.database : schema, table);
            if (resultSet != null) {
                while (resultSet.next()) {
                    primaryKeys.put((String) resultSet.getValue(resultSet.findColumn("COLUMN_NAME"), Types.VARCHAR), (String) resultSet.getValue(resultSet.findColumn("PK_NAME"), Types.VARCHAR));
                }

                resultSet.close();
            }

            // Foreign keys use the same fallback from a null schema to the configured database as
            // primary keys.
            resultSet = getCrossReference(catalog, schema == null ? this.settings.database : schema, table);
            if (resultSet != null) {
                while (resultSet.next()) {
                    String foreignColumn = (String) resultSet.getValue(resultSet.findColumn("FKCOLUMN_NAME"), Types.VARCHAR);
                    String foreignKey = (String) resultSet.getValue(resultSet.findColumn("FK_NAME"), Types.VARCHAR);
                    String primarySchema = (String) resultSet.getValue(resultSet.findColumn("PKTABLE_SCHEM"), Types.VARCHAR);
                    String primaryTable = (String) resultSet.getValue(resultSet.findColumn("PKTABLE_NAME"), Types.VARCHAR);
                    String primaryColumn = (String) resultSet.getValue(resultSet.findColumn("PKCOLUMN_NAME"), Types.VARCHAR);
                    // Each foreign key becomes "[fk]=[catalog].[schema].[table].[column]"; fk1
                    // pointing at s.p.id in catalog C reads "[fk1]=[C].[s].[p].[id]". A column
                    // with several foreign keys gets them joined by commas in row order.
                    foreignKey = DriverUtil.format("[{0}]=[{1}].[{2}].[{3}].[{4}]", new String[]{foreignKey, this.config.getCatalogName(), primarySchema, primaryTable, primaryColumn});
                    if (foreignKeys.containsKey(foreignColumn)) {
                        StringBuilder merged = new StringBuilder();
                        merged.append((String) foreignKeys.get(foreignColumn)).append(",").append(foreignKey);
                        foreignKeys.remove(foreignColumn);
                        foreignKeys.put(foreignColumn, merged.toString());
                    } else {
                        foreignKeys.put(foreignColumn, foreignKey);
                    }
                }

                resultSet.close();
            }
        }

        // The key lookups above run before this try block, so their failures propagate without
        // this method's cleanup; those methods do their own.
        try {
            Object lock = this.session.getLock();
            TGetColumnsResp response;
            synchronized (lock) {
                response = this.session.client.GetColumns(request);
            }

            checkStatus(response.getStatus(), this.settings);
            handle = response.getOperationHandle();
            TGetOperationStatusReq statusRequest = new TGetOperationStatusReq(handle);
            TGetOperationStatusResp status;
            synchronized (lock) {
                status = this.session.client.GetOperationStatus(new TGetOperationStatusReq(handle));
            }

            checkStatus(status.getStatus(), this.settings);

            while (status.getOperationState() != TOperationState.FINISHED_STATE) {
                if (status.getOperationState() != TOperationState.CANCELED_STATE && status.getOperationState() != TOperationState.ERROR_STATE && status.getOperationState() != TOperationState.CLOSED_STATE) {
                    synchronized (lock) {
                        status = this.session.client.GetOperationStatus(statusRequest);
                    }

                    checkStatus(status.getStatus(), this.settings);
                } else {
                    synchronized (lock) {
                        this.session.client.CloseOperation(new TCloseOperationReq(handle));
                    }

                    throw new ProviderException("HiveDataContext", "Error performing operation: " + status.getErrorMessage());
                }
            }

            if (handle.isHasResultSet()) {
                TGetResultSetMetadataResp metadata;
                synchronized (lock) {
                    metadata = this.session.client.GetResultSetMetadata(new TGetResultSetMetadataReq(handle));
                }

                checkStatus(metadata.getStatus(), this.settings);
                if (this.session.protocolVersion >= 5) {
                    resultSet = new HiveColumnResultSet((SqlQuery) null, metadata.getSchema(), handle, this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                } else {
                    resultSet = new ThriftResultSet((SqlQuery) null, metadata.getSchema(), handle, this.session, this.settings.pageSize, this.settings.resultQueueSize, (ResultProcessor) null, (MetadataContext) this.session.context);
                }

                // No column metadata means no usable result, so null is returned.
                if (resultSet.getColumns() == null) {
                    return null;
                } else {
                    ArrayList columns = new ArrayList();
                    TypeMapper typeMapper = getTypeMapper(this.session);

                    while (resultSet.next()) {
                        String catalogName = (String) resultSet.getValue(resultSet.findColumn("TABLE_CAT"), Types.VARCHAR);
                        if (DriverUtil.isEmpty(catalogName)) {
                            catalogName = this.config.getCatalogName();
                        }

                        String schemaName = (String) resultSet.getValue(resultSet.findColumn("TABLE_SCHEM"), Types.VARCHAR);
                        String tableName = (String) resultSet.getValue(resultSet.findColumn("TABLE_NAME"), Types.VARCHAR);
                        String columnName = (String) resultSet.getValue(resultSet.findColumn("COLUMN_NAME"), Types.VARCHAR);
                        int dataType = (Integer) resultSet.getValue(resultSet.findColumn("DATA_TYPE"), Types.INTEGER);
                        // ARRAY, JAVA_OBJECT, STRUCT, OTHER and CHAR columns are reported as VARCHAR
                        if (dataType == Types.ARRAY || dataType == Types.JAVA_OBJECT || dataType == Types.STRUCT || dataType == Types.OTHER || dataType == Types.CHAR) {
                            dataType = Types.VARCHAR;
                        }

                        TypeInfo typeInfo = resolveTypeInfo(resultSet, dataType, typeMapper);
                        boolean nullable = DriverUtil.parseBoolean((String) resultSet.getValue(resultSet.findColumn("NULLABLE"), Types.VARCHAR), false);
                        String remarks = (String) resultSet.getValue(resultSet.findColumn("REMARKS"), Types.VARCHAR);
                        // ORDINAL_POSITION is 1-based and converted to 0-based, so position 3
                        // becomes 2; without it the column's place in the list so far is used.
                        int ordinal = columns.size();
                        Object position = resultSet.getValue(resultSet.findColumn("ORDINAL_POSITION"), Types.INTEGER);
                        if (position != null && position instanceof Integer) {
                            ordinal = (Integer) position - 1;
                        }

                        boolean autoIncrement = DriverUtil.parseBoolean((String) resultSet.getValue(resultSet.findColumn("IS_AUTO_INCREMENT"), Types.VARCHAR), false);
                        String foreignKey = null;
                        // Key lookups use the column name exactly as GetColumns returns it, so the
                        // key maps must match its case.
                        boolean primaryKey = primaryKeys.containsKey(columnName);
                        if (foreignKeys.containsKey(columnName)) {
                            foreignKey = (String) foreignKeys.get(columnName);
                        }

                        Hashtable properties = null;
                        // With SupportNativeDataType, the server's own TYPE_NAME is kept as the
                        // displayDataType property alongside the mapped JDBC type.
                        if (this.settings.supportNativeDataType) {
                            String typeName = (String) resultSet.getValue(resultSet.findColumn("TYPE_NAME"), Types.VARCHAR);
                            if (!DriverUtil.isEmpty(typeName)) {
                                properties = new Hashtable();
                                properties.put("displayDataType", typeName);
                            }
                        }

                        columns.add(new ColumnInfo(ordinal, catalogName, schemaName, tableName, tableName, columnName, columnName, dataType, typeInfo.length, typeInfo.precision, typeInfo.scale, autoIncrement, autoIncrement, false, nullable, false, primaryKey, autoIncrement, remarks, foreignKey, properties));
                    }

                    // The result set is closed here on success; on an exception the catch cancels
                    // and closes the operation instead.
                    if (resultSet != null) {
                        resultSet.close();
                    }

                    return (ColumnInfo[]) columns.toArray(new ColumnInfo[columns.size()]);
                }
            } else {
                synchronized (lock) {
                    this.session.client.CloseOperation(new TCloseOperationReq(handle));
                }

                return null;
            }
        } catch (Exception error) {
            this.cleanupOperation(handle, this.session, this.settings, error);
            throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
        }
    }

    /**
     * Feeds COLUMN_SIZE and DECIMAL_DIGITS into the type mapper in different argument positions
     * per JDBC type. Integer and floating types pass the size third; BINARY and VARCHAR pass it
     * second; DECIMAL passes size third and digits fourth; TIMESTAMP passes size second and digits
     * fourth; BOOLEAN, DATE and all other types pass none. A DECIMAL column with size 10 and
     * digits 2 calls getTypeInfo(DECIMAL, null, 10, 2).
     */
    private static TypeInfo resolveTypeInfo(AbstractRowSet resultSet, int dataType, TypeMapper typeMapper) throws Exception {
        TypeInfo typeInfo = null;
        Integer columnSize = (Integer) resultSet.getValue(resultSet.findColumn("COLUMN_SIZE"), Types.INTEGER);
        Integer decimalDigits = (Integer) resultSet.getValue(resultSet.findColumn("DECIMAL_DIGITS"), Types.INTEGER);
        switch (dataType) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
                typeInfo = typeMapper.getTypeInfo(dataType, (Integer) null, columnSize, (Integer) null);
                break;
            case Types.BINARY:
            case Types.VARCHAR:
                typeInfo = typeMapper.getTypeInfo(dataType, columnSize, (Integer) null, (Integer) null);
                break;
            case Types.DECIMAL:
                typeInfo = typeMapper.getTypeInfo(dataType, (Integer) null, columnSize, decimalDigits);
                break;
            case Types.BOOLEAN:
            case Types.DATE:
                typeInfo = typeMapper.getTypeInfo(dataType, (Integer) null, (Integer) null, (Integer) null);
                break;
            case Types.TIMESTAMP:
                typeInfo = typeMapper.getTypeInfo(dataType, columnSize, (Integer) null, decimalDigits);
                break;
            default:
                typeInfo = typeMapper.getTypeInfo(dataType, (Integer) null, (Integer) null, (Integer) null);
        }

        return typeInfo;
    }

    /**
     * Writes through the provider logger with the connection id and message filling the {0} and
     * {1} placeholders; when no logger is set, as happens when a Logfile is configured, it does
     * nothing.
     */
    private static void logMessage(String userConnection, ProviderLogger providerLogger, int level, String message) {
        if (providerLogger != null) {
            providerLogger.log(level, LogSource.GENERAL.named("Hive"), "[Connection: {0}]\t{1}", new String[]{userConnection, message});
        }

    }

    /**
     * findByValue returns null for a number that matches no protocol version.
     */
    private static TProtocolVersion toProtocolVersion(int version) {
        return TProtocolVersion.findByValue(version);
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
     */
    private static String quoteName(String name) {
        return "`" + (name == null ? "" : name.replace("`", "``")) + "`";
    }

    private static String buildBaseUrl(ConnectionSettings connectionSettings) throws ProviderException {
        String server = connectionSettings.server;
        String url;
        if (!server.startsWith("http:") && !server.startsWith("https:")) {
            if (connectionSettings.useSsl) {
                server = "https://" + server;
            } else {
                server = "http://" + server;
            }
        }

        url = "";
        int hostStart = server.indexOf("://") + 3;
        if (server.indexOf(':', hostStart) > 0) {
            url = server;
        } else {
            int pathStart = server.indexOf("/", hostStart);
            if (pathStart == -1) {
                pathStart = server.length();
            }

            url = server.substring(0, pathStart) + ":" + connectionSettings.port + server.substring(pathStart);
        }

        if (!url.endsWith("/")) {
            url = url + "/";
        }

        if (connectionSettings.httpPath.startsWith("/")) {
            connectionSettings.httpPath = connectionSettings.httpPath.substring(1);
        }

        return url + connectionSettings.httpPath;
    }

    /**
     * Turns a non-success Thrift status into an exception. Messages containing "Invalid
     * SessionHandle" become RetryableException, which canRetry accepts by reopening the session;
     * other errors are logged with the full status and thrown as ProviderException.
     */
    protected static void checkStatus(TStatus status, ConnectionSettings connectionSettings) throws ProviderException {
        if (status.getStatusCode() != TStatusCode.SUCCESS_STATUS) {
            String errorMessage = status.getErrorMessage();
            if (errorMessage.contains("Invalid SessionHandle")) {
                throw new RetryableException(errorMessage);
            } else {
                logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Error: " + status.toString());
                throw new ProviderException("HiveDataContext", status.getErrorMessage());
            }
        }
    }

    /**
     * Rejects a missing connection, or one whose transport was never created or was set to null by
     * canRetry.
     */
    private static void validateConnection(HiveConnection connection) throws ProviderException {
        if (connection == null) {
            throw new ProviderException("HiveDataContext", "The connection object doesn't exist.");
        } else if (connection.transport == null) {
            throw new ProviderException("HiveDataContext", "The transport doesn't exist. ");
        }
    }

    private static void logCoreMessage(ConnectionConfig connectionConfig, int level, String message) {
        ProviderLogger providerLogger = connectionConfig.getLogger();
        if (providerLogger != null) {
            providerLogger.log(level, LogSource.GENERAL.named("CoreException"), message);
        }

    }

    /**
     * The connection context is expected to be a MetadataContext; another type fails with
     * ClassCastException.
     */
    private static TypeMapper getTypeMapper(HiveConnection connection) throws Exception {
        return ((MetadataContext) connection.context).getTypeMapper();
    }

    /**
     * Opens a Thrift CLI session on the connection, creating and opening the transport when
     * needed. A new client with a strict binary protocol is built on each call, and the protocol
     * version requested is taken from the settings and recorded on the connection. An
     * ImpersonationProxyUser is passed in the session configuration as hive.server2.proxy.user.
     * Protocol handshake errors become a message pointing at AuthScheme and TransportMode.
     */
    protected void openSession(HiveConnection connection, ConnectionSettings connectionSettings) throws ProviderException {
        // createTransport runs only when hasTransport() reports none; canRetry sets the transport
        // to null before reopening after a transport error.
        if (!connection.hasTransport()) {
            try {
                connection.transport = this.createTransport(connectionSettings);
            } catch (Exception error) {
                throw new ProviderException("HiveDataContext", error.getMessage(), error);
            }
        }

        // createTransport returns null for an auth scheme it does not handle, and that case is
        // reported here.
        if (connection.transport == null) {
            throw new ProviderException("HiveDataContext", "The transport could not be created.");
        } else {
            try {
                if (!connection.transport.isOpen()) {
                    connection.transport.open();
                }

                connection.client = new TCLIService.Client(new TBinaryProtocol(connection.transport, true, true));
                connection.protocolVersion = connectionSettings.protocolVersion;
                TOpenSessionReq request = new TOpenSessionReq(toProtocolVersion(connection.protocolVersion));
                String proxyUser = this.config.getProperty("ImpersonationProxyUser");
                if (!DriverUtil.isEmpty(proxyUser) && DriverUtil.containsText("ApacheHive", "hive", true)) {
                    request.setConfiguration(new HashMap());
                    request.getConfiguration().put("hive.server2.proxy.user", proxyUser);
                }

                TOpenSessionResp response;
                synchronized (connection.getLock()) {
                    response = connection.client.OpenSession(request);
                }

                // The session handle is stored only after a successful status, so a refused
                // session leaves the previous handle in place.
                checkStatus(response.getStatus(), connectionSettings);
                connection.sessionHandle = response.getSessionHandle();
                logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Opened Session.");
            } catch (TProtocolException error) {
                throw new ProviderException("CoreException", "Protocol handshake failed, make sure the AuthScheme and TransportMode have been configured.");
            } catch (Exception error) {
                throw new ProviderException("HiveDataContext", error.getMessage(), error);
            }
        }
    }

    /**
     * Closes the session when a client exists and its transport is open; otherwise it only logs. A
     * "Session does not exist!" error counts as already closed and clears the handle without
     * throwing; other errors go through checkStatus.
     */
    protected static void closeSession(HiveConnection connection, ConnectionSettings connectionSettings) throws Exception {
        if (connection.client != null && connection.transport.isOpen()) {
            TCloseSessionResp response;
            synchronized (connection.getLock()) {
                TCloseSessionReq request = new TCloseSessionReq(connection.sessionHandle);
                response = connection.client.CloseSession(request);
            }

            TStatus status = response.getStatus();
            if (status.getStatusCode() == TStatusCode.ERROR_STATUS && DriverUtil.containsText(status.getErrorMessage(), "Session does not exist!", true)) {
                connection.sessionHandle = null;
                logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "The session has closed already.");
                return;
            }

            checkStatus(response.getStatus(), connectionSettings);
            connection.sessionHandle = null;
        }

        logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Closed Session.");
    }

    /**
     * Asks the server for its DBMS name and version in one locked block. A name containing "spark"
     * sets serverType 1, anything else 0. When the protocol version is still 0, "0.11" versions
     * select 1, "0.12" versions 2 and versions comparing at or above "0.13" select 6, and true is
     * returned so connect() reopens the session. Versions below "0.14" turn on the INSERT ...
     * SELECT syntax; "0.13.1" gives 6 plus that syntax, "3.1.3" gives 6 without it.
     */
    private boolean detectServer(HiveConnection connection, ConnectionSettings connectionSettings) throws Exception {
        boolean protocolChanged = false;

        try {
            synchronized (connection.getLock()) {
                TGetInfoReq nameRequest = new TGetInfoReq(connection.sessionHandle, TGetInfoType.CLI_DBMS_NAME);
                TGetInfoResp nameResponse = connection.client.GetInfo(nameRequest);
                checkStatus(nameResponse.getStatus(), connectionSettings);
                String serverName = nameResponse.getInfoValue().getStringValue();
                if (serverName.toLowerCase().contains("spark")) {
                    connection.serverType = 1;
                    logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Server Type: Spark (" + serverName + ")");
                } else {
                    connection.serverType = 0;
                    logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Server Type: Hive (" + serverName + ")");
                }

                TGetInfoReq versionRequest = new TGetInfoReq(connection.sessionHandle, TGetInfoType.CLI_DBMS_VER);
                TGetInfoResp versionResponse = connection.client.GetInfo(versionRequest);
                checkStatus(versionResponse.getStatus(), connectionSettings);
                connection.serverVersion = versionResponse.getInfoValue().getStringValue();
                logMessage(connectionSettings.userConnection, connectionSettings.logger, 2, "Server Version: " + connection.serverVersion);
                if (this.settings.protocolVersion == 0) {
                    if (connection.serverVersion.startsWith("0.11")) {
                        this.settings.protocolVersion = 1;
                        protocolChanged = true;
                    } else if (connection.serverVersion.startsWith("0.12")) {
                        this.settings.protocolVersion = 2;
                        protocolChanged = true;
                    } else if (connection.serverVersion.compareTo("0.13") >= 0) {
                        this.settings.protocolVersion = 6;
                        protocolChanged = true;
                    }
                }

                // The detected version is also stored in the configuration under _serverversion.
                this.config.setProperty("_serverversion", connection.serverVersion);
                if (connection.serverVersion.compareTo("0.14") < 0) {
                    connectionSettings.useInsertSelectSyntax = true;
                }

                return protocolChanged;
            }
        } catch (Exception error) {
            throw new ProviderException("HiveDataContext", DriverUtil.getErrorMessage(error), error);
        }
    }

    /**
     * Copies connection properties into the settings with defaults: BINARY transport, server
     * localhost, port 10000, HTTP path cliservice, PLAIN auth, page size 10000, result queue 5 and
     * DESCRIBE as the describe command.
     */
    private void applySettings() throws Exception {
        this.settings.transportMode = DriverUtil.defaultIfEmpty(this.config.getProperty("TransportMode"), "BINARY").toUpperCase();
        this.settings.server = DriverUtil.defaultIfEmpty(this.config.getProperty("server"), "localhost");
        this.settings.port = DriverUtil.parseInt(this.config.getProperty("port"), 10000);
        this.settings.httpPath = DriverUtil.defaultIfEmpty(this.config.getProperty("HTTPPath"), "cliservice");
        this.settings.user = this.config.getProperty("user");
        this.settings.password = this.config.getProperty("password");
        this.settings.database = this.config.getProperty("database");
        this.settings.userConnection = this.config.getProperty("_userconnection");
        this.settings.pageSize = DriverUtil.parseInt(this.config.getProperty("PageSize"), 10000);
        this.settings.useSsl = DriverUtil.parseBoolean(this.config.getProperty("UseSSL"), false);
        this.settings.queryPassthrough = DriverUtil.parseBoolean(this.config.getProperty("QueryPassthrough"), false);
        this.settings.useInsertSelectSyntax = DriverUtil.parseBoolean(this.config.getProperty("UseInsertSelectSyntax"), false);
        this.settings.failoverHosts = this.config.getProperty("FailoverHosts");
        this.settings.authScheme = DriverUtil.defaultIfEmpty(this.config.getProperty("AuthScheme"), "PLAIN");
        // The property is 1-based in the configuration and stored one lower; left unset it becomes
        // 1 - 1 = 0, the value at which detectServer picks the version from the server.
        this.settings.protocolVersion = DriverUtil.parseInt(this.config.getProperty("ProtocolVersion"), 1) - 1;
        // Except with NOSASL, an empty user and password together become anonymous/anonymous, so
        // PLAIN and LDAP fail on missing credentials only when exactly one of the two is given.
        if (!DriverUtil.equalsIgnoreCase(this.settings.authScheme, "NOSASL")) {
            if (DriverUtil.isEmpty(this.settings.user) && DriverUtil.isEmpty(this.settings.password)) {
                this.settings.user = "anonymous";
                this.settings.password = "anonymous";
            }
        }

        this.settings.resultQueueSize = DriverUtil.parseInt(this.config.getProperty("ResultQueueSize"), 5);
        // The provider logger is used only when no Logfile is set; with a log file, logMessage
        // receives null and writes nothing.
        this.settings.logfile = this.config.getProperty("Logfile");
        if (DriverUtil.isEmpty(this.settings.logfile)) {
            this.settings.logger = this.config.getLogger();
        }

        this.settings.describeCommand = DriverUtil.defaultIfEmpty(this.config.getProperty("DescribeCommand"), "DESCRIBE");
        this.settings.detectView = DriverUtil.parseBoolean(this.config.getProperty("DetectView"), true);
        this.settings.enablePrimaryKeys = DriverUtil.parseBoolean(this.config.getProperty("EnablePrimaryKeys"), true);
        this.settings.maxSqlLength = DriverUtil.parseInt(this.config.getProperty("MaxSQLLength"), 4194304);
        // AsyncQueryTimeout is given in seconds and stored in milliseconds: the default 300
        // becomes 300000. MaxSQLLength, default 4194304, caps a batch chunk's text length in
        // characters.
        this.settings.asyncQueryTimeout = DriverUtil.parseInt(this.config.getProperty("AsyncQueryTimeout"), 300) * 1000;
        this.settings.supportNativeDataType = DriverUtil.parseBoolean(this.config.getProperty("SupportNativeDataType"), false);
        this.settings.useSsh = DriverUtil.parseBoolean(this.config.getProperty("UseSSH"), false);
        this.settings.sshAuthMode = this.config.getProperty("SSHAuthMode");
        this.settings.sshUser = this.config.getProperty("SSHUser");
        this.settings.sshPassword = this.config.getProperty("SSHPassword");
        this.settings.sshServer = this.config.getProperty("SSHServer");
        this.settings.sshPort = this.config.getProperty("SSHPort");
        this.settings.sshServerFingerprint = this.config.getProperty("SSHServerFingerPrint");
        this.settings.sshClientCert = this.config.getProperty("SSHClientCert");
        this.settings.sshClientCertType = this.config.getProperty("SSHClientCertType");
        this.settings.sshClientCertSubject = this.config.getProperty("SSHClientCertSubject");
        this.settings.sshClientCertPassword = this.config.getProperty("SSHClientCertPassword");
    }

    /**
     * Builds the Thrift transport for the settings. HTTP mode returns an HTTP transport that
     * carries the auth scheme and credentials to the URL from buildBaseUrl. Other modes pick a
     * base socket, preferring an SSH tunnel, then SSL, then plain, and wrap it by auth scheme:
     * NOSASL uses it as is, PLAIN and LDAP use SASL PLAIN, KERBEROS uses SASL with a GSSAPI or
     * Kerberos mechanism. Any other scheme leaves the result null.
     */
    protected TTransport createTransport(ConnectionSettings connectionSettings) throws Exception {
        TTransport transport = null;
        String transportMode = connectionSettings.transportMode;
        String authScheme = connectionSettings.authScheme;
        // applySettings upper-cases the transport mode, so a configured "http" also selects this
        // branch.
        if (transportMode.equals("HTTP")) {
            ProtocolName protocol = new ProtocolName("thrift");
            ConnectionProperties properties = new ConnectionProperties(protocol, true);
            properties.put("authscheme", connectionSettings.authScheme);
            properties.put("user", connectionSettings.user);
            properties.put("password", connectionSettings.password);
            properties.put("usehttpkeepalive", "true");
            if (this.config instanceof PooledConfig) {
                properties.put("connectionpoolkey", ((PooledConfig) this.config).getConnectionPoolKey());
            }

            ProviderHelper.configureProperties(properties, this.config);
            transport = new HttpTransport(buildBaseUrl(connectionSettings), properties, this.config);
        } else {
            TTransport baseTransport = null;
            // SSH takes precedence over SSL when both are enabled; UseSSL and the SSL client
            // certificate properties are then passed to the SSH transport.
            if (connectionSettings.useSsh) {
                ProtocolName protocol = new ProtocolName("thrift");
                ConnectionProperties properties = new ConnectionProperties(protocol, true);
                ProviderHelper.configureProperties(properties, this.config);
                properties.setProperty("SSHAuthMode", connectionSettings.sshAuthMode);
                properties.setProperty("SSHUser", connectionSettings.sshUser);
                properties.setProperty("SSHPassword", connectionSettings.sshPassword);
                properties.setProperty("SSHServer", connectionSettings.sshServer);
                properties.setProperty("SSHPort", connectionSettings.sshPort);
                properties.setProperty("SSHServerFingerPrint", connectionSettings.sshServerFingerprint);
                properties.setProperty("SSHClientCert", connectionSettings.sshClientCert);
                properties.setProperty("SSHClientCertType", connectionSettings.sshClientCertType);
                properties.setProperty("SSHClientCertSubject", connectionSettings.sshClientCertSubject);
                properties.setProperty("SSHClientCertPassword", connectionSettings.sshClientCertPassword);
                properties.setProperty("UseSSL", DriverUtil.toText(connectionSettings.useSsl));
                properties.setProperty("SSLClientCert", this.config.getProperty("SSLClientCert"));
                properties.setProperty("SSLClientCertSubject", this.config.getProperty("SSLClientCertSubject"));
                properties.setProperty("SSLClientCertPassword", this.config.getProperty("SSLClientCertPassword"));
                properties.setProperty("SSLClientCertType", this.config.getProperty("SSLClientCertType"));
                baseTransport = new SshTransport(connectionSettings.server, connectionSettings.port, properties, this.config.getLogger());
                if (this.config instanceof TransportListener) {
                    ((SshTransport) baseTransport).setListener((TransportListener) this.config);
                }
            } else if (connectionSettings.useSsl) {
                SslSettings sslSettings = new SslSettings(connectionSettings.server, connectionSettings.port);
                sslSettings.configure(this.config);
                ProtocolName protocol = new ProtocolName("thrift");
                ConnectionProperties properties = new ConnectionProperties(protocol, true);
                ProviderHelper.configureProperties(properties, this.config);
                baseTransport = new SslTransport(connectionSettings.server, connectionSettings.port, properties, this.config.getLogger(), sslSettings);
                if (this.config instanceof TransportListener) {
                    ((SslTransport) baseTransport).setListener((TransportListener) this.config);
                }
            } else {
                ProtocolName protocol = new ProtocolName("thrift");
                ConnectionProperties properties = new ConnectionProperties(protocol, true);
                ProviderHelper.configureProperties(properties, this.config);
                // The plain socket path passes the raw port property along as an internal Ports
                // setting.
                properties.put("internalconfig", "Ports=" + this.config.getProperty("port"));
                baseTransport = new FirewallTransport(connectionSettings.server, connectionSettings.port, properties);
                if (this.config instanceof TransportListener) {
                    ((FirewallTransport) baseTransport).setListener((TransportListener) this.config);
                }
            }

            // The scheme is compared ignoring case, so "plain" and "PLAIN" behave alike.
            if (authScheme.compareToIgnoreCase("NOSASL") == 0) {
                transport = baseTransport;
            } else if (authScheme.compareToIgnoreCase("PLAIN") != 0 && authScheme.compareToIgnoreCase("LDAP") != 0) {
                // UseJGSS selects the GSSAPI mechanism; otherwise the Kerberos mechanism is used
                // with the saslQop quality of protection, default auth.
                if (authScheme.compareToIgnoreCase("KERBEROS") == 0) {
                    boolean useJgss = DriverUtil.parseBoolean(this.config.getProperty("UseJGSS"), false);
                    if (useJgss) {
                        GssapiMechanism mechanism = new GssapiMechanism(this.config);
                        mechanism.setUseSubject(true);
                        transport = new SaslTransport(baseTransport, mechanism);
                    } else {
                        String qop = DriverUtil.defaultIfEmpty(this.config.getProperty("saslQop"), "auth");
                        KerberosMechanism mechanism = new KerberosMechanism(this.config);
                        mechanism.setUseSubject(true);
                        transport = new SaslTransport(baseTransport, mechanism);
                        ((SaslTransport) transport).setQop(qop);
                    }
                }
            } else if (!DriverUtil.isEmpty(connectionSettings.user) && !DriverUtil.isEmpty(connectionSettings.password)) {
                PlainMechanism mechanism = new PlainMechanism(connectionSettings.user, connectionSettings.password);
                transport = new SaslTransport(baseTransport, mechanism);
            } else {
                throw new ProviderException("CoreException", "The User/Password is required with PLAIN/LDAP authentication method.");
            }
        }

        return transport;
    }

    /**
     * Reads HiveServer2 instances registered under /<namespace> in ZooKeeper and returns them as
     * "host:port," entries. It waits up to the timeout for the watcher to see SyncConnected and
     * fails when the client is not connected by then. Each child name is parsed as ';'-separated
     * key=value pairs; a serverUri entry gives the host and port, and otherwise the child node's
     * data is parsed by parseHiveUri. The client is closed in finally.
     */
    private String lookupZooKeeperHosts(String connectString, String namespace, int timeout) throws Exception {
        ZooKeeper keeper = null;
        StringBuilder hosts = new StringBuilder();

        try {
            // The watcher releases the latch on SyncConnected; await returns after the timeout
            // even if it never does, and the state check below then decides.
            final CountDownLatch connectedLatch = new CountDownLatch(1);
            keeper = new ZooKeeper(connectString, timeout, new Watcher() {
                @Override
                public void process(WatchedEvent event) {
                    if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
                        connectedLatch.countDown();
                    }

                }
            });
            connectedLatch.await(timeout, TimeUnit.MILLISECONDS);
            if (keeper.getState() != ZooKeeper.States.CONNECTED) {
                throw new ProviderException("HiveDataContest", "Timeout: Failed to connect ZooKeeper");
            }

            List children = keeper.getChildren("/" + namespace, false);

            for (int childIndex = 0; childIndex < children.size(); ++childIndex) {
                String child = (String) children.get(childIndex);
                StringBuilder serverUri = new StringBuilder();
                logCoreMessage(this.config, 3, "ZooKeeper Hive Server: " + child);
                // A child named "serverUri=h1:10000;sequence=1" yields "h1:10000". The value split
                // on ':' must have exactly two parts, so an entry with more colons adds nothing.
                String[] parts = child.split(";");
                                int count = parts.length;

                for (int index = 0; index < count; ++index) {
                    String entry = parts[index];
                    String[] keyValue = entry.split("=");
                    if (keyValue != null && keyValue.length == 2 && DriverUtil.equalsIgnoreCase("serverUri", keyValue[0])) {
                        String[] hostPort = keyValue[1].split(":");
                        if (hostPort != null && hostPort.length == 2) {
                            serverUri.append(hostPort[0]).append(":").append(hostPort[1]);
                        }
                    }
                }

                // The node's data is read only when the name gave no usable serverUri.
                if (serverUri.length() == 0) {
                    if (keeper.exists("/" + namespace + "/" + child, true) != null) {
                        byte[] data = keeper.getData("/" + namespace + "/" + child, null, null);
                        logCoreMessage(this.config, 3, "ZooKeeper Hive Data: " + DriverUtil.bytesToString(data));
                        String hostAndPort = this.parseHiveUri(DriverUtil.bytesToString(data));
                        if (!DriverUtil.isEmpty(hostAndPort)) {
                            hosts.append(hostAndPort).append(",");
                            logCoreMessage(this.config, 1, "ZooKeeper Hive Connection String Details: " + hostAndPort);
                        }
                    }
                } else {
                    hosts.append(serverUri.toString()).append(",");
                }
            }
        } finally {
            if (keeper != null) {
                keeper.close();
                keeper = null;
            }

        }

        // The list keeps a trailing comma, as in "h1:10000,h2:10000,"; a namespace with no
        // children yields an empty string.
        return hosts.toString();
    }

    /**
     * Finds hive.server2.thrift.bind.host and hive.server2.thrift.port in ';'-separated key=value
     * data and returns "host:port", or null when either is missing. The data is lowercased first,
     * so "hive.server2.thrift.bind.host=H1;hive.server2.thrift.port=10000" gives "h1:10000".
     */
    private String parseHiveUri(String data) throws ProviderException {
        String host = null;
        String port = null;
        String[] parts = data.toLowerCase().split(";");
                int count = parts.length;

        for (int index = 0; index < count; ++index) {
            String entry = parts[index];
            String key = "";
            String value = "";
            String[] keyValue = entry.split("=");
            if (keyValue != null && keyValue.length == 2) {
                key = keyValue[0].toLowerCase();
                value = keyValue[1];
                if (key.equals("hive.server2.thrift.bind.host")) {
                    host = value;
                } else if (key.equals("hive.server2.thrift.port")) {
                    port = value;
                }
            }
        }

        return !DriverUtil.isEmpty(host) && !DriverUtil.isEmpty(port) ? host + ":" + port : null;
    }

    /**
     * Rewrites the server and port properties as parallel comma-separated lists. Entries that are
     * not exactly host:port are skipped, and with includeServer the current server and port go
     * first. Server h1, port 10000 and list "h2:10001, h3:10002" give server "h1,h2,h3" and port
     * "10000,10001,10002". The settings are then reloaded from those properties. An empty list
     * changes nothing.
     */
    private void setFailoverHosts(String hostList, boolean includeServer) throws Exception {
        if (!DriverUtil.isEmpty(hostList)) {
            StringBuilder servers = new StringBuilder();
            StringBuilder ports = new StringBuilder();
            String[] hosts = DriverUtil.splitTrimmed(hostList, true, ",");
            if (hosts.length > 0 && includeServer) {
                servers.append(this.settings.server).append(",");
                ports.append(this.settings.port).append(",");
            }

            for (int index = 0; index < hosts.length; ++index) {
                String[] hostPort = DriverUtil.splitTrimmed(hosts[index], true, ":");
                if (hostPort.length == 2) {
                    servers.append(hostPort[0]);
                    ports.append(hostPort[1]);
                    if (index + 1 < hosts.length) {
                        servers.append(",");
                        ports.append(",");
                    }
                }
            }

            this.config.setProperty("server", servers.toString());
            this.config.setProperty("port", ports.toString());
            this.settings.server = this.config.getProperty("server");
            this.settings.port = DriverUtil.parseInt(this.config.getProperty("port"), 10000);
        }
    }

    /**
     * Collects the columns of every table the statement touches from the metadata context, in
     * Hashtable enumeration order. A null statement or a context that is not a MetadataContext
     * yields an empty array.
     */
    private ColumnInfo[] collectColumns(ProviderContext context, SqlStatement statement) throws Exception {
        ColumnInfo[] columns = new ColumnInfo[0];
        MetadataContext metadataContext = null;
        if (context instanceof MetadataContext) {
            metadataContext = (MetadataContext) context;
        }

        if (metadataContext != null && statement != null) {
            Hashtable tableColumns = metadataContext.getColumnsByTable(statement);
            Enumeration keys = tableColumns.keys();
            List collected = new ArrayList();

            while (keys.hasMoreElements()) {
                ColumnList columnList = (ColumnList) tableColumns.get(keys.nextElement());

                for (int index = 0; index < columnList.columnCount(); ++index) {
                    collected.add(columnList.getColumn(index));
                }
            }

            columns = new ColumnInfo[collected.size()];

            for (int index = 0; index < columns.length; ++index) {
                columns[index] = (ColumnInfo) collected.get(index);
            }

            return columns;
        } else {
            return columns;
        }
    }

    /**
     * Builds the full text of a single-row INSERT: the header from appendValuesHeader, then one
     * value per table column in table order, NULL where the statement gives none. With the INSERT
     * ... SELECT syntax the row goes through STACK(1, ...) in a derived table T; otherwise it is
     * wrapped in parentheses after VALUES. Table columns are fetched through ProviderHelper on
     * every call.
     */
    private String buildQueryText(SqlQuery query, ParameterList parameters) throws Exception {
        StringBuilder sql = new StringBuilder();
        appendValuesHeader(query, this.settings, sql, this.session);
        TableReference table = query.getStatement().getTable();
        ColumnInfo[] columns = ProviderHelper.getColumns(this.config, table.getCatalog(), table.getSchema(), table.getName());
        if (parameters != null) {
            ProviderHelper.applyParameters(query, parameters, this.session.context.getValueFormatter());
        }

        HiveSqlBuilder sqlBuilder = new HiveSqlBuilder(this.session);
        NodeList values = buildColumnValues(parameters, columns, query.getInsert());
        String valuesSql = sqlBuilder.formatValues(values);
        if (this.settings.useInsertSelectSyntax) {
            sql.append("( SELECT STACK (").append("1").append(", ").append(valuesSql.toString()).append(")) AS T");
        } else {
            sql.append("(").append(valuesSql).append(")");
        }

        return sql.toString();
    }

    /**
     * Appends one insert row to a batch buffer. The row is wrapped in parentheses in VALUES mode;
     * it is left bare for INSERT ... SELECT, where rows become STACK arguments, and in newline
     * mode, where each row is a line of the upload file.
     */
    private static void appendSelect(SqlQuery query, ColumnInfo[] columns, HiveSqlBuilder sqlBuilder, ParameterList parameters, StringBuilder sql, ConnectionSettings connectionSettings, boolean newlineMode, ValueFormatter formatter) throws Exception {
        if (parameters != null) {
            ProviderHelper.applyParameters(query, parameters, formatter);
        }

        NodeList values = buildColumnValues(parameters, columns, query.getInsert());
        if (connectionSettings.useInsertSelectSyntax) {
            sqlBuilder.appendValues(values, sql);
        } else if (!newlineMode) {
            sql.append("(");
            sqlBuilder.appendValues(values, sql);
            sql.append(")");
        } else {
            sqlBuilder.appendValues(values, sql);
        }
    }

    /**
     * Appends one delete row as its WHERE expression in parentheses after binding the parameters;
     * addRow joins rows with OR, so two rows read like (id = 1) OR (id = 2).
     */
    private static void appendFilter(SqlQuery query, HiveSqlBuilder sqlBuilder, ParameterList parameters, StringBuilder sql, ValueFormatter formatter) throws Exception {
        if (parameters != null) {
            ProviderHelper.applyParameters(query, parameters, formatter);
        }

        sql.append(" (");
        sql.append(sqlBuilder.formatExpression(query.getDelete().getWhere()));
        sql.append(") ");
    }

    /**
     * Writes the INSERT prefix for the statement's table with quoted identifiers, then VALUES, or
     * SELECT T.* FROM when the INSERT ... SELECT syntax is required.
     */
    private static void appendValuesHeader(SqlQuery query, ConnectionSettings connectionSettings, StringBuilder sql, HiveConnection connection) throws Exception {
        HiveSqlBuilder sqlBuilder = new HiveSqlBuilder(connection);
        SqlOptions options = HiveSqlBuilder.DIALECT.createOptions();
        options.setQuoteIdentifiers(true);
        sqlBuilder.setOptions(options);
        SqlStatement statement = query.getStatement();
        sqlBuilder.setStatement(new InsertStatement(null));
        sqlBuilder.setTable(statement.getTable());
        sql.append(sqlBuilder.toSql());
        if (connectionSettings.useInsertSelectSyntax) {
            sql.append("SELECT T.* FROM ");
        } else {
            sql.append("VALUES ");
        }

    }

    /**
     * Writes the DELETE prefix for the statement's table followed by WHERE, ready for the
     * OR-joined filters of a delete chunk.
     */
    private static void appendDeleteHeader(SqlQuery query, StringBuilder sql, HiveConnection connection) throws Exception {
        HiveSqlBuilder sqlBuilder = new HiveSqlBuilder(connection);
        SqlStatement statement = query.getStatement();
        sqlBuilder.setStatement(new DeleteStatement(null));
        sqlBuilder.setTable(statement.getTable());
        sql.append(sqlBuilder.toSql());
        sql.append(" WHERE ");
    }

    /**
     * Produces one value per table column, in table order. Values come from positional parameters
     * when the insert names no columns and the parameter count equals the column count; from the
     * row expressions when it names none otherwise, a later row overwriting an earlier one; or
     * from the named columns, using a bound value when present. Names are matched in lower case.
     * Table (id, name, age) with INSERT (name, id) gives id, name, NULL.
     */
    protected static NodeList<SelectColumn> buildColumnValues(ParameterList parameters, ColumnInfo[] columns, InsertStatement insert) {
        NodeList values = new NodeList();
        Hashtable valuesByColumn = new Hashtable();
        NodeList insertColumns = insert.getColumns();
        int index;
        if (insertColumns.size() == 0) {
            if (parameters != null && parameters.size() == columns.length) {
                for (index = 0; index < columns.length; ++index) {
                    Parameter parameter = parameters.get(index);
                    ColumnInfo column = columns[index];
                    valuesByColumn.put(column.getName().toLowerCase(), new ColumnReference(column.getName(), new ValueExpression(new Value(parameter.getType(), parameter.getValue(), (Value) null))));
                }
            } else if (insert.getRows().size() > 0) {
                NodeList rows = insert.getRows();

                for (int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
                    Expression[] row = (Expression[]) rows.get(rowIndex);

                    for (int columnIndex = 0; columnIndex < columns.length; ++columnIndex) {
                        valuesByColumn.put(columns[columnIndex].getName().toLowerCase(), new ColumnReference(columns[columnIndex].getName(), row[columnIndex]));
                    }
                }
            }
        } else {
            for (index = 0; index < insertColumns.size(); ++index) {
                SelectColumn insertColumn = (SelectColumn) insertColumns.get(index);
                String name = insertColumn.getName().toLowerCase();
                // A named column with a binding takes the bound value; otherwise the insert column
                // node itself is used as the value.
                if (insertColumn.hasBinding()) {
                    valuesByColumn.put(name, new ColumnReference(name, new ValueExpression(insertColumn.getBinding().getValue())));
                } else {
                    valuesByColumn.put(name, insertColumn);
                }
            }
        }

        for (int columnIndex = 0; columnIndex < columns.length; ++columnIndex) {
            String name = columns[columnIndex].getName().toLowerCase();
            if (valuesByColumn.containsKey(name)) {
                values.add((SelectColumn) valuesByColumn.get(name));
            } else {
                // Table columns absent from the insert get an explicit NULL literal, so the output
                // always has one entry per table column.
                values.add(new ColumnReference(columns[columnIndex].getName(), new ValueExpression(new Value(ValueType.NULL, "NULL"))));
            }
        }

        return values;
    }

    /**
     * Recognises SELECT * FROM NativeQuery(arg) and turns the argument into a native HiveCommand:
     * raw SQL text is used verbatim, any other expression is evaluated to a string and parsed. Any
     * extra clause or column, such as WHERE, GROUP BY, ORDER BY, joins, LIMIT or HAVING, raises an
     * error, and null is returned when the table is not the NativeQuery function.
     */
    private static Command createNativeQueryCommand(ConnectionConfig connectionConfig, CommandRequest request) throws Exception {
        if (request.getQuery() != null && request.getQuery().getSelect() != null) {
            SelectStatement select = request.getQuery().getSelect();
            if (select.getTable() != null && select.getTable().isFunction()) {
                TableReference table = select.getTable();
                if (DriverUtil.equalsIgnoreCase("NativeQuery", table.getName())) {
                    if (select.getColumns().size() == 1 && select.getColumns().get(0) instanceof AllColumns && select.getWhere() == null && (select.getGroupBy() == null || select.getGroupBy().size() == 0) && (select.getOrderBy() == null || select.getOrderBy().size() == 0) && (select.getJoins() == null || select.getJoins().size() == 0) && select.getLimit() == null && select.getHaving() == null) {
                        SqlQuery nativeQuery = null;
                        // Only the first argument is read.
                        if (table.getFunction().getArguments().get(0) instanceof RawSql) {
                            nativeQuery = new SqlQuery(((RawSql) table.getFunction().getArguments().get(0)).getText());
                        } else {
                            nativeQuery = SqlQuery.parse(((Expression) table.getFunction().getArguments().get(0)).getValue().asString(""));
                        }

                        CommandRequest nativeRequest = new CommandRequest(nativeQuery, request.getParameters(), request.getFetchSize(), request.getTimeout());
                        HiveCommand command = new HiveCommand(connectionConfig, nativeRequest);
                        command.setNativeQuery(true);
                        return command;
                    } else {
                        throw QueryErrors.create("NativeQuery", "The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.", new Object[0]);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Cleanup after a failure. With a handle, it cancels and then closes the operation, ignoring
     * errors from both so the caller's original error is the one reported. Without a handle, only
     * a Thrift transport error triggers action: the session is closed if possible, the transport
     * closed and a new session opened; a failure to reopen is thrown in place of the original
     * error.
     */
    private void cleanupOperation(TOperationHandle handle, HiveConnection connection, ConnectionSettings connectionSettings, Exception error) throws Exception {
        if (handle != null) {
            Object lock = connection.getLock();

            try {
                synchronized (lock) {
                    TCancelOperationReq cancelRequest = new TCancelOperationReq(handle);
                    connection.client.CancelOperation(cancelRequest);
                }
            } catch (Exception cancelError) {
                ;
            }

            try {
                synchronized (lock) {
                    TCloseOperationReq closeRequest = new TCloseOperationReq(handle);
                    connection.client.CloseOperation(closeRequest);
                }
            } catch (Exception closeError) {
                ;
            }
        } else if (error instanceof TTransportException) {
            try {
                closeSession(connection, connectionSettings);
            } catch (Exception closeError) {
                ;
            }

            // openSession then reopens the closed transport, or creates a new one when none is
            // present.
            connection.transport.close();
            this.openSession(connection, connectionSettings);
        }

    }

    /**
     * Reads every row to the end and closes the result set; used for SET and USE statements whose
     * output is not needed.
     */
    private void drainResults(StatementOperation resultSet) throws Exception {
        try {
            while (resultSet.next()) {
                ;
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
            }

        }

    }

    /**
     * Reads table columns with DESC for the base reader. getColumnCount runs the query and caches
     * the parsed columns, and getColumnAt indexes that cache, so the count must be requested first
     * for each table. A failed DESC reports zero columns instead of throwing.
     */
    class DescribeReader extends TableColumnReader {
        private HiveConnection session;
        private ColumnNode result;
        private ConnectionSettings settings;
        private TypeMapper typeMapper;
        private HiveDataSource owner;

        public DescribeReader(HiveConnection session, ConnectionSettings settings, TypeMapper typeMapper, HiveDataSource owner) {
            this.session = session;
            this.settings = settings;
            this.typeMapper = typeMapper;
            this.owner = owner;
        }

        @Override
        protected int getColumnCount(TableReference table) {
            try {
                this.result = this.describeColumns(table);
            } catch (Exception error) {
                return 0;
            }

            return this.result.size();
        }

        @Override
        protected ColumnNode getColumnAt(TableReference table, int index) {
            return this.result.get(index);
        }

        /**
         * Runs DESC on the backtick-quoted table, qualified by schema when one is given, and turns
         * each row into a ColumnNode from columns 0 name, 1 type and 2 comment. Reading stops at
         * the first "# Partition Information" or "# Partitioning" row, and rows with an empty name
         * or type are skipped.
         */
        private ColumnNode describeColumns(TableReference table) throws Exception {
            String tableName = table.getName();
            String schemaName = table.getSchema();
            StringBuilder sql = new StringBuilder();
            // DESC is used here whatever the DescribeCommand setting says.
            sql.append("DESC ");
            if (!DriverUtil.isEmpty(schemaName)) {
                sql.append(HiveDataSource.quoteName(schemaName)).append(".");
            }

            sql.append(HiveDataSource.quoteName(tableName));
            // The cache is reset before the query runs, so a failure does not leave the previous
            // table's columns in place.
            this.result = ColumnNode.create(tableName);
            StatementOperation resultSet = this.owner.executeQuery(this.session, this.settings, sql.toString());

            try {
                while (resultSet.next()) {
                    String columnName = (String) resultSet.getValue(0, Types.VARCHAR);
                    String dataType = (String) resultSet.getValue(1, Types.VARCHAR);
                    String comment = (String) resultSet.getValue(2, Types.VARCHAR);
                    if (DriverUtil.equalsIgnoreCase(columnName, "# Partition Information") || DriverUtil.equalsIgnoreCase(columnName, "# Partitioning")) {
                        break;
                    }

                    if (!DriverUtil.isEmpty(columnName) && !DriverUtil.isEmpty(dataType)) {
                        ColumnNode column = ColumnTypeParser.parse(columnName, dataType, comment, table, this.typeMapper);
                        // Parsed columns are added as they are; a column the parser could not
                        // complete is added as a string column, keeping the server's type text as
                        // displayDataType when there is one.
                        if (column.isComplete()) {
                            this.result.add(column);
                        } else {
                            // Types that cannot be mapped are exposed as strings
                            int sqlType = JdbcTypeMapper.jdbcTypeForName("string");
                            Hashtable properties = null;
                            String displayType = column.getDisplayType();
                            if (!DriverUtil.isEmpty(displayType)) {
                                properties = new Hashtable();
                                properties.put("displayDataType", displayType);
                            }

                            TypeInfo typeInfo = this.typeMapper.getTypeInfo(sqlType, (Integer) null, (Integer) null, (Integer) null);
                            this.result.add(ColumnNode.create(columnName, new ColumnInfo(0, table.getCatalog(), table.getSchema(), tableName, columnName, sqlType, typeInfo.length, typeInfo.precision, typeInfo.scale, false, true, false, true, false, false, false, comment, (String) null, properties)));
                        }
                    }
                }
            } catch (Exception error) {
                throw error;
            } finally {
                if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }

            }

            return this.result;
        }
    }

    /**
     * Accumulates the rows of one INSERT or DELETE statement as SQL text chunks, each tagged with
     * the half-open range of global row numbers it covers. A chunk is closed when its text already
     * exceeds MaxSQLLength as the next row arrives, and finish() closes the last one.
     * nextStatement later turns chunks into statements, or into raw lines for the upload file.
     */
    class RowBatch {
        private ColumnInfo[] columns;
        private HiveSqlBuilder sqlWriter;
        private ConnectionConfig config;
        private HiveConnection session;
        private ConnectionSettings settings;
        private SqlQuery sourceQuery;
        private StringBuilder sqlBuffer;
        private LinkedList<PendingSql> pending;
        private String tempFileName;
        private String tempFilePath;
        private String remotePath;
        private RandomAccessFile tempFile;
        /**
         * Newline mode, taken from the upload flag, separates rows with line breaks instead of
         * commas or OR.
         */
        private boolean newlineMode;
        private boolean deleteMode = false;
        /**
         * First global row number of the chunk currently being filled.
         */
        private int batchStart;

        /**
         * The writer formats row values and filters with identifier quoting turned on.
         */
        public RowBatch(SqlQuery sourceQuery, ConnectionConfig config, ConnectionSettings settings, HiveConnection session, boolean newlineMode) {
            this.sourceQuery = sourceQuery;
            this.settings = settings;
            this.config = config;
            this.sqlBuffer = new StringBuilder();
            this.pending = new LinkedList();
            this.session = session;
            this.sqlWriter = new HiveSqlBuilder(session);
            SqlOptions options = HiveSqlBuilder.DIALECT.createOptions();
            options.setQuoteIdentifiers(true);
            this.sqlWriter.setOptions(options);
            this.newlineMode = newlineMode;
        }

        /**
         * Batches that need the INSERT ... SELECT syntax skip the upload route in executeBatch.
         */
        public boolean isLegacyServer() {
            return this.settings.useInsertSelectSyntax;
        }

        /**
         * Asks the DBFS mkdirs endpoint on the configured server for
         * /FileStore/shared_uploads/<user>, sending the password as the bearer token. Failures are
         * logged and otherwise ignored.
         */
        public void createUploadDirectory() {
            try {
                HttpRequest request = new HttpRequest();
                request.setPoolKey("testPoolKey");
                request.setHttpVersion("1.1");
                request.setUrl("https://" + this.settings.server + "/api/2.0/dbfs/mkdirs");
                request.setAuthorization("Bearer " + this.settings.password);
                request.setContentType("application/json");
                request.setAccept("*/*");
                request.setHeader("Accept-Encoding", "gzip, deflate, br");
                request.setLogger(this.config.getLogger());
                HttpCall call = new HttpCall(request, true);
                call.setBody("{\"path\":\"/FileStore/shared_uploads/" + this.settings.user + "\"}");
                call.execute();
            } catch (Exception error) {
                if (this.config.getLogger() != null) {
                    this.config.getLogger().log(3, LogSource.GENERAL, "Error to make upload dir");
                }
            }

        }

        /**
         * Names the file from the current time in milliseconds, places it in the local temp
         * directory, and derives the matching remote path under the user's upload directory.
         */
        public void createTempFile() throws Exception {
            this.tempFileName = "tempUploadFile" + System.currentTimeMillis() + ".csv";
            this.tempFilePath = PathUtil.join(DriverUtil.getTempDirectory(), this.tempFileName);
            this.remotePath = "/FileStore/shared_uploads/" + this.settings.user + "/" + this.tempFileName;
            this.tempFile = new RandomAccessFile(this.tempFilePath, "rw");
        }

        /**
         * The text is converted with DriverUtil.toBytes and written at the current file pointer.
         */
        public void write(String text) throws Exception {
            this.tempFile.write(DriverUtil.toBytes(text));
        }

        public void closeTempFile() throws Exception {
            this.tempFile.close();
        }

        /**
         * Uploads the temp file to the DBFS put endpoint as multipart form data with the remote
         * path. RetryableException failures, found directly or in the cause chain, are retried up
         * to the configured maximum, after the configured delay or a positive delay carried by the
         * exception. With a maximum of 2, failures on attempts 1 and 2 are retried and a failure
         * on attempt 3 is thrown. Other errors are thrown at once; success returns true.
         */
        public boolean uploadFile() throws Exception {
            HttpRequest request = new HttpRequest();
            request.setPoolKey("testPoolKey");
            request.setHttpVersion("1.1");
            request.setUrl("https://" + this.settings.server + "/api/2.0/dbfs/put");
            request.setAuthorization("Bearer " + this.settings.password);
            request.setContentType("multipart/form-data");
            request.setAccept("*/*");
            request.setLogger(this.config.getLogger());
            request.setHeader("Accept-Encoding", "gzip, deflate, br");
            request.setHeader("Connection", "keepalive");
            HttpCall call = new HttpCall(request, true);
            call.addFormField("path", this.remotePath);
            call.addFile("contents", this.tempFilePath);
            // Delay and retry count come from the configuration's retry settings.
            int retryDelay = RetrySettings.getRetryDelay(this.config);
            int maxRetries = RetrySettings.getMaxRetries(this.config);
            int attempt = 0;

            while (true) {
                Exception failure;
                try {
                    ++attempt;
                    call.executeMultipart();
                    failure = null;
                } catch (ProviderException error) {
                    RetryableException retryable = null;
                    if (error instanceof RetryableException) {
                        retryable = (RetryableException) error;
                    } else if (DriverUtil.hasCause(error, RetryableException.class)) {
                        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
                            if (cause instanceof RetryableException) {
                                retryable = (RetryableException) cause;
                                break;
                            }
                        }
                    }

                    if (retryable == null) {
                        throw error;
                    }

                    if (attempt <= maxRetries) {
                        if (retryable.getRetryDelay() > 0) {
                            retryDelay = retryable.getRetryDelay();
                        }

                        if (this.config.getLogger() != null) {
                            this.config.getLogger().log(1, LogSource.GENERAL.named("ProviderDV"), Messages.format("Retrying the request attempt number [{0}] after finding error: {1}", attempt, DriverUtil.getErrorMessage(retryable)));
                        }

                        // An interrupted sleep is ignored and the next attempt follows
                        // immediately.
                        try {
                            Thread.sleep(retryDelay);
                        } catch (InterruptedException interrupted) {
                            ;
                        }
                        continue;
                    }

                    failure = retryable;
                } catch (Exception error) {
                    failure = error;
                }

                if (failure != null) {
                    throw failure;
                }

                return failure == null;
            }
        }

        /**
         * Loads the uploaded file into the statement's table with LOAD DATA LOCAL INPATH
         * 'dbfs:<remote path>'. It checks the submit status and the status field of one
         * GetOperationStatus response, then closes the operation.
         */
        public void loadIntoTable(HiveConnection connection) throws Exception {
            String tableName = this.sourceQuery.getStatement().getTableName();
            // The table name is inserted as written in the statement, without quoting.
            String sql = "LOAD DATA LOCAL INPATH 'dbfs:" + this.remotePath + "' INTO TABLE " + tableName + ";";
            Object lock = connection.getLock();
            TExecuteStatementReq request = new TExecuteStatementReq(connection.sessionHandle, sql);
            TExecuteStatementResp response;
            synchronized (lock) {
                response = connection.client.ExecuteStatement(request);
            }

            HiveDataSource.checkStatus(response.getStatus(), this.settings);
            TGetOperationStatusResp status;
            synchronized (lock) {
                status = connection.client.GetOperationStatus(new TGetOperationStatusReq(response.getOperationHandle()));
            }

            HiveDataSource.checkStatus(status.getStatus(), this.settings);
            synchronized (lock) {
                connection.client.CloseOperation(new TCloseOperationReq(response.getOperationHandle()));
            }
        }

        /**
         * Deletes the remote file through the DBFS delete endpoint; failures are only logged.
         */
        public void deleteUploadedFile() {
            try {
                HttpRequest request = new HttpRequest();
                request.setPoolKey("testPoolKey");
                request.setHttpVersion("1.1");
                request.setUrl("https://" + this.settings.server + "/api/2.0/dbfs/delete");
                request.setAuthorization("Bearer " + this.settings.password);
                request.setContentType("application/json");
                request.setAccept("*/*");
                request.setLogger(this.config.getLogger());
                request.setHeader("Accept-Encoding", "gzip, deflate, br");
                HttpCall call = new HttpCall(request, true);
                call.setBody("{\"path\":\"" + this.remotePath + "\",\"recursive\":true}");
                call.execute();
            } catch (Exception error) {
                if (this.config.getLogger() != null) {
                    this.config.getLogger().log(3, LogSource.GENERAL, "Error to delete upload file");
                }
            }

        }

        public void deleteTempFile() {
            DriverUtil.deleteFile(this.tempFilePath);
        }

        public SqlQuery getQuery() {
            return this.sourceQuery;
        }

        /**
         * Appends one row to the open chunk; table columns are fetched on the first row. A chunk
         * whose text already exceeds MaxSQLLength is first queued with range [batchStart, row) and
         * a new one started, so a chunk can pass the limit by one row. With limit 100, batchStart
         * 0 and 120 characters buffered at row 7, chunk {0,7} is queued and row 7 opens the next.
         * Later rows get ", " for inserts, " OR " for deletes, or a newline.
         */
        public void addRow(int row, ParameterList parameters) throws Exception {
            if (this.columns == null) {
                TableReference table = this.sourceQuery.getStatement().getTable();
                this.columns = ProviderHelper.getColumns(this.config, table.getCatalog(), table.getSchema(), table.getName());
            }

            if (this.sqlBuffer.length() > this.settings.maxSqlLength) {
                int end = row;
                this.pending.addLast(new PendingSql(this.sqlBuffer, new Integer[]{this.batchStart, end}));
                this.batchStart = end;
                this.sqlBuffer = new StringBuilder();
            } else if (this.sqlBuffer.length() > 0) {
                if (!this.newlineMode) {
                    if (this.deleteMode) {
                        this.sqlBuffer.append(" OR ");
                    } else {
                        this.sqlBuffer.append(", ");
                    }
                } else {
                    this.sqlBuffer.append("\n");
                }
            }

            if (this.deleteMode) {
                HiveDataSource.appendFilter(this.sourceQuery, this.sqlWriter, parameters, this.sqlBuffer, this.session.context.getValueFormatter());
            } else {
                HiveDataSource.appendSelect(this.sourceQuery, this.columns, this.sqlWriter, parameters, this.sqlBuffer, this.settings, this.newlineMode, this.session.context.getValueFormatter());
            }

        }

        /**
         * Queues the open buffer with range [batchStart, end) and starts an empty one;
         * executeBatch calls it once before draining the queue.
         */
        public void finish(int end) {
            this.pending.addLast(new PendingSql(this.sqlBuffer,
                    new Integer[]{this.batchStart, end}));
            this.sqlBuffer = new StringBuilder();
        }

        public boolean hasPending() {
            return this.pending.size() > 0;
        }

        /**
         * Takes the oldest chunk and appends a complete statement: the DELETE or INSERT header,
         * then the body, wrapped as STACK(count, ...) with count = end - start for INSERT ...
         * SELECT, so range {4,7} gives STACK (3, ...). With rawRows only the body is appended, for
         * the upload file. Callers check hasPending first, because poll returns null on an empty
         * queue.
         */
        public Integer[] nextStatement(StringBuilder sql, boolean rawRows) throws Exception {
            PendingSql next = this.pending.poll();
            Integer[] range = next.rowRange;
            if (!rawRows) {
                if (this.deleteMode) {
                    HiveDataSource.appendDeleteHeader(this.sourceQuery, sql, this.session);
                } else {
                    HiveDataSource.appendValuesHeader(this.sourceQuery, this.settings, sql, this.session);
                }

                if (this.settings.useInsertSelectSyntax) {
                    sql.append("( SELECT STACK (").append(next.rowRange[1] - next.rowRange[0]).append(", ")
                            .append(next.sql.toString()).append(")) AS T");
                } else {
                    sql.append(next.sql.toString());
                }
            } else {
                sql.append(next.sql.toString());
            }

            return range;
        }

        public void setDeleteMode(boolean deleteMode) {
            this.deleteMode = deleteMode;
        }
    }

    /**
     * One queued chunk: its SQL body and the rows [start, end) it covers, which executeBatch uses
     * to mark results.
     */
    class PendingSql {
        public StringBuilder sql;
        public Integer[] rowRange;

        public PendingSql(StringBuilder sql, Integer[] rowRange) {
            this.rowRange = rowRange;
            this.sql = sql;
        }
    }

    /**
     * Rewrites ORDER BY items that are plain column references into the matching select-list
     * expression, keeping direction, null ordering and position. When both the select column and
     * the reference carry a table, table and column names must both match ignoring case; otherwise
     * the column name alone decides, and the first match wins. Other sort expressions are returned
     * unchanged.
     */
    class ColumnMatcher extends QueryRewriter {

        @Override
        protected SortItem matchColumn(SortItem item) throws Exception {
            NodeList selectColumns = this.select.getColumns();
            Expression expression = item.getExpression();
            if (!(expression instanceof ColumnReference)) {
                return item;
            } else {
                int matchIndex = -1;
                ColumnReference reference = (ColumnReference) expression;

                for (int index = 0; index < selectColumns.size(); ++index) {
                    String tableName = null;
                    TableReference table = ((SelectColumn) selectColumns.get(index)).getTable();
                    if (table != null) {
                        tableName = table.getName();
                    }

                    String columnName = ((SelectColumn) selectColumns.get(index)).getName();
                    if (tableName != null && reference.getTable() != null) {
                        if (DriverUtil.equalsIgnoreCase(tableName, reference.getTableName()) && DriverUtil.equalsIgnoreCase(columnName, reference.getName())) {
                            matchIndex = index;
                        }
                    } else if (DriverUtil.equalsIgnoreCase(columnName, reference.getName())) {
                        matchIndex = index;
                    }

                    if (matchIndex != -1) {
                        break;
                    }
                }

                if (matchIndex != -1) {
                    item = new SortItem((Expression) selectColumns.get(matchIndex), item.getDirection(), item.getNullOrdering(), item.getPosition());
                }

                return item;
            }
        }
    }
}
