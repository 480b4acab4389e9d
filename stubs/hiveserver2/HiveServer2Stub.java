package hiveserver2;

import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.Security;
import java.sql.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;
import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.*;
import org.apache.hive.service.rpc.thrift.*;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.*;
import org.apache.thrift.transport.*;

/**
 * HiveServer2 stand-in. The real HiveServer2 cannot run here (no Hadoop, no Java 8), so this small working
 * replacement serves Hive's TCLIService over libthrift on loopback: NOSASL (a plain socket) when started without a
 * user, else SASL PLAIN checking the user and password it was started with; or, like HiveServer2's HTTP mode, one
 * call a POST to /cliservice with basic authorization; either over TLS with a key generated for the run. The SQL runs in an in-memory H2
 * database (MySQL mode, so back-quoted names work): Hive databases are H2 schemas (`default` exists), the Hive-only
 * statements (use, set, SHOW DATABASES, SHOW TABLES IN, DESC[RIBE] [FORMATTED]) are mapped
 * onto H2, and H2's types are reported as Hive types. Sessions below protocol V6 get row-based row sets, V6 and up
 * columnar ones with null bitmaps. Every statement received is kept in {@link #received}.
 */
public class HiveServer2Stub {
	public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private static int databases;
	private static final Pattern USE = Pattern.compile("(?is)use\\s+(\\S+)"), SET = Pattern.compile("(?is)set\\s+.*"),
			SHOW_DATABASES = Pattern.compile("(?is)show\\s+(databases|schemas)"),
			SHOW_TABLES = Pattern.compile("(?is)show\\s+tables(?:\\s+(?:in|from)\\s+(\\S+))?"),
			DESCRIBE = Pattern.compile("(?is)desc(?:ribe)?\\s+(formatted\\s+|extended\\s+)?(\\S+)");

	public final int port;
	private static Path keyStore;
	private final String url;
	private final Connection root;
	private final Runnable stopper;
	private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "hiveserver2-stub");
		thread.setDaemon(true);
		return thread;
	});
	private final Map<THandleIdentifier, Session> sessions = new ConcurrentHashMap<>();
	private final Map<THandleIdentifier, Operation> operations = new ConcurrentHashMap<>();

	static class Session {
		Connection connection;
		TProtocolVersion version;
	}

	interface Work {
		void run() throws Exception;
	}

	interface MetaCall {
		ResultSet query(DatabaseMetaData meta) throws SQLException;
	}

	/** A statement or metadata call: its columns, rows (as the Thrift column types carry them), state and position. */
	static class Operation {
		Session session;
		boolean hasResultSet;
		String[] names = {};
		TTypeId[] types = {};
		int[][] sizes = {};
		List<Object[]> rows = new ArrayList<>();
		int position;
		volatile TOperationState state = TOperationState.RUNNING_STATE;
		volatile String error;
		Future<?> task;

		void columns(String... names) {
			this.names = names;
			types = new TTypeId[names.length];
			sizes = new int[names.length][2];
			Arrays.fill(types, TTypeId.STRING_TYPE);
		}

		void load(ResultSet resultSet, boolean metadata) throws SQLException {
			ResultSetMetaData meta = resultSet.getMetaData();
			columns(new String[meta.getColumnCount()]);
			for (int i = 0; i < names.length; i++) {
				names[i] = meta.getColumnLabel(i + 1);
				types[i] = hiveType(meta.getColumnType(i + 1));
				sizes[i] = new int[]{meta.getPrecision(i + 1), meta.getScale(i + 1)};
			}
			while (resultSet.next()) {
				Object[] row = new Object[names.length];
				for (int i = 0; row != null && i < row.length; i++) {
					row[i] = value(resultSet.getObject(i + 1), types[i]);
					// Hive has no catalogs and names tables TABLE; H2's own schemas stay hidden
					if (metadata && names[i].matches("(PK|FK)?TABLE_CAT(ALOG)?")) {
						row[i] = null;
					} else if (metadata && names[i].equals("TABLE_TYPE") && "BASE TABLE".equals(row[i])) {
						row[i] = "TABLE";
					} else if (metadata && names[i].equals("TABLE_SCHEM") && hidden((String) row[i])) {
						row = null;
					}
				}
				if (row != null) {
					rows.add(row);
				}
			}
			resultSet.close();
		}

		void finish(Work work) {
			try {
				work.run();
				state = TOperationState.FINISHED_STATE;
			} catch (Exception failure) {
				error = failure.getMessage();
				state = TOperationState.ERROR_STATE;
			}
		}

		/** Waits for the work started asynchronously. */
		Operation finished() throws Exception {
			if (task != null) {
				task.get();
			}
			return this;
		}

		void cancel() {
			if (task != null) {
				task.cancel(true);
			}
			state = TOperationState.CANCELED_STATE;
		}
	}

	/** The server side of SASL PLAIN, which the JDK lacks: checks the user and password the stand-in was started with. */
	public static class PlainFactory implements SaslServerFactory {
		@Override
		public SaslServer createSaslServer(String mechanism, String protocol, String serverName, Map<String, ?> props, CallbackHandler handler) {
			String[] user = new String[1];
			return (SaslServer) Proxy.newProxyInstance(PlainFactory.class.getClassLoader(), new Class<?>[]{SaslServer.class}, (proxy, method, args) -> {
				switch (method.getName()) {
					case "evaluateResponse":
						// authorization id NUL user NUL password
						String[] parts = new String((byte[]) args[0], StandardCharsets.UTF_8).split("\0", -1);
						if (parts.length != 3 || !parts[1].equals(props.get("user")) || !parts[2].equals(props.get("password"))) {
							throw new SaslException("Error validating the login: wrong user or password");
						}
						user[0] = parts[1];
						return new byte[0];
					case "isComplete": return user[0] != null;
					case "getAuthorizationID": return user[0];
					case "getMechanismName": return "PLAIN";
					default: return null;
				}
			});
		}

		@Override
		public String[] getMechanismNames(Map<String, ?> props) {
			return new String[]{"PLAIN"};
		}
	}

	private HiveServer2Stub(int port, String user, String password, boolean http, boolean ssl) throws Exception {
		url = "jdbc:h2:mem:hive" + (++databases) + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE";
		root = DriverManager.getConnection(url);
		root.createStatement().execute("CREATE SCHEMA \"default\"");
		InetSocketAddress address = new InetSocketAddress("localhost", port);
		TCLIService.Processor<?> processor = new TCLIService.Processor<>((TCLIService.Iface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TCLIService.Iface.class}, this::call));
		if (http) {
			// HiveServer2's HTTP mode: one Thrift call a POST, the user and password as basic authorization
			HttpServer server = ssl ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
			if (ssl) {
				((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			}
			String authorization = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			server.createContext("/cliservice", exchange -> {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					exchange.sendResponseHeaders(401, -1);
				} else {
					try {
						processor.process(new TBinaryProtocol(new TIOStreamTransport(exchange.getRequestBody(), out)), new TBinaryProtocol(new TIOStreamTransport(out)));
					} catch (TException error) {
						throw new IOException(error);
					}
					exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
					exchange.sendResponseHeaders(200, out.size());
					out.writeTo(exchange.getResponseBody());
				}
				exchange.close();
			});
			server.setExecutor(pool);
			server.start();
			this.port = server.getAddress().getPort();
			stopper = () -> server.stop(0);
			return;
		}
		ServerSocket listener = ssl ? tlsContext().getServerSocketFactory().createServerSocket() : new ServerSocket();
		listener.bind(address);
		this.port = listener.getLocalPort();
		TTransportFactory transports = new TTransportFactory();
		if (user != null) {
			if (Security.getProvider("HiveStubPlain") == null) {
				Security.addProvider(new java.security.Provider("HiveStubPlain", "1.0", "SASL PLAIN server") {
					{
						put("SaslServerFactory.PLAIN", PlainFactory.class.getName());
					}
				});
			}
			TSaslServerTransport.Factory sasl = new TSaslServerTransport.Factory();
			sasl.addServerDefinition("PLAIN", "hive", "localhost", Map.of("user", user, "password", password), null);
			transports = sasl;
		}
		TServer server = new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(listener)).processor(processor)
				.protocolFactory(new TBinaryProtocol.Factory()).transportFactory(transports).executorService(pool));
		pool.execute(server::serve);
		stopper = server::stop;
	}

	/**
	 * Starts a stand-in on the port (0: any free one): NOSASL when user is null, else SASL PLAIN with user and password;
	 * http: Thrift over HTTP at /cliservice instead of the binary socket; ssl: TLS with the key of {@link #keyStore()}.
	 */
	public static HiveServer2Stub start(int port, String user, String password, boolean http, boolean ssl) throws Exception {
		return new HiveServer2Stub(port, user, password, http, ssl);
	}

	public static HiveServer2Stub start(int port, String user, String password) throws Exception {
		return new HiveServer2Stub(port, user, password, false, false);
	}

	/** A PKCS12 key store (password changeit) with a self-signed key for localhost, generated once a run; it serves as trust store too. */
	public static synchronized Path keyStore() throws Exception {
		if (keyStore == null) {
			Path directory = Files.createTempDirectory("hiveserver2");
			directory.toFile().deleteOnExit();
			keyStore = directory.resolve("stub.p12");
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "hive",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			keyStore.toFile().deleteOnExit();
		}
		return keyStore;
	}

	private static SSLContext tlsContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore())) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	/** Runs statements straight in the H2 database, to seed it. */
	public void sql(String... statements) throws SQLException {
		for (String statement : statements) {
			root.createStatement().execute(statement);
		}
	}

	public void stop() throws SQLException {
		stopper.run();
		root.createStatement().execute("SHUTDOWN");
		pool.shutdownNow();
	}

	/** Arguments: port [user password] [--http] [--ssl] [init.sql] */
	public static void main(String[] args) throws Exception {
		List<String> values = new ArrayList<>(Arrays.asList(args));
		boolean http = values.remove("--http"), ssl = values.remove("--ssl"), plain = values.size() >= 3;
		HiveServer2Stub stub = start(Integer.parseInt(values.get(0)), plain ? values.get(1) : null, plain ? values.get(2) : null, http, ssl);
		if (values.size() % 2 == 0) {
			stub.sql("RUNSCRIPT FROM '" + Paths.get(values.get(values.size() - 1)).toAbsolutePath() + "'");
		}
		System.out.println("HiveServer2 stand-in listening on port " + stub.port + (http ? " (HTTP" : " (binary") + (ssl ? ", TLS" : "") + (plain ? ", PLAIN)" : ", NOSASL)"));
		Thread.currentThread().join();
	}

	/** Serves each TCLIService call with the public method of its name: a failure answers ERROR_STATUS with its message. */
	private Object call(Object proxy, Method method, Object[] args) throws Exception {
		Exception failure;
		try {
			return getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(this, args);
		} catch (InvocationTargetException error) {
			failure = (Exception) error.getCause();
		} catch (NoSuchMethodException error) {
			// Calls with no method of their name here, such as GetTypeInfo, GetCatalogs,
			// GetFunctions and GetTableTypes, get ERROR_STATUS from this stub, whereas HiveServer2
			// answers them.
			failure = new Exception(method.getName() + " is not served by the HiveServer2 stand-in");
		}
		TStatus status = new TStatus(TStatusCode.ERROR_STATUS);
		// Only the message is set; HiveServer2 also fills in the status's SQL state and error
		// code.
		status.setErrorMessage(String.valueOf(failure.getMessage()));
		Object response = method.getReturnType().getConstructor().newInstance();
		response.getClass().getMethod("setStatus", TStatus.class).invoke(response, status);
		if (response instanceof TGetInfoResp) {
			((TGetInfoResp) response).setInfoValue(TGetInfoValue.stringValue("")); // a required field
		}
		return response;
	}

	static TStatus ok() {
		return new TStatus(TStatusCode.SUCCESS_STATUS);
	}

	static boolean hidden(String schema) {
		return "information_schema".equals(schema) || "public".equals(schema);
	}

	static TTypeId hiveType(int jdbcType) {
		switch (jdbcType) {
			case Types.BOOLEAN: case Types.BIT: return TTypeId.BOOLEAN_TYPE;
			case Types.TINYINT: return TTypeId.TINYINT_TYPE;
			case Types.SMALLINT: return TTypeId.SMALLINT_TYPE;
			case Types.INTEGER: return TTypeId.INT_TYPE;
			case Types.BIGINT: return TTypeId.BIGINT_TYPE;
			case Types.REAL: return TTypeId.FLOAT_TYPE;
			case Types.FLOAT: case Types.DOUBLE: return TTypeId.DOUBLE_TYPE;
			case Types.DECIMAL: case Types.NUMERIC: return TTypeId.DECIMAL_TYPE;
			case Types.DATE: return TTypeId.DATE_TYPE;
			case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return TTypeId.TIMESTAMP_TYPE;
			case Types.BINARY: case Types.VARBINARY: case Types.BLOB: return TTypeId.BINARY_TYPE;
			default: return TTypeId.STRING_TYPE;
		}
	}

	static int jdbcType(TTypeId type) {
		switch (type) {
			case BOOLEAN_TYPE: return Types.BOOLEAN;
			case TINYINT_TYPE: return Types.TINYINT;
			case SMALLINT_TYPE: return Types.SMALLINT;
			case INT_TYPE: return Types.INTEGER;
			case BIGINT_TYPE: return Types.BIGINT;
			case FLOAT_TYPE: return Types.FLOAT;
			case DOUBLE_TYPE: return Types.DOUBLE;
			case DECIMAL_TYPE: return Types.DECIMAL;
			case DATE_TYPE: return Types.DATE;
			case TIMESTAMP_TYPE: return Types.TIMESTAMP;
			case BINARY_TYPE: return Types.BINARY;
			default: return Types.VARCHAR;
		}
	}

	/** The JDBC value as the Java type the Thrift column of its Hive type carries. */
	static Object value(Object value, TTypeId type) {
		if (value == null) {
			return null;
		}
		switch (type) {
			case BOOLEAN_TYPE: return value;
			case TINYINT_TYPE: return ((Number) value).byteValue();
			case SMALLINT_TYPE: return ((Number) value).shortValue();
			case INT_TYPE: return ((Number) value).intValue();
			case BIGINT_TYPE: return ((Number) value).longValue();
			case FLOAT_TYPE: case DOUBLE_TYPE: return ((Number) value).doubleValue();
			case BINARY_TYPE: return ByteBuffer.wrap((byte[]) value);
			default: return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
		}
	}

	static THandleIdentifier newId() {
		ByteBuffer[] parts = new ByteBuffer[2];
		for (int i = 0; i < 2; i++) {
			UUID id = UUID.randomUUID();
			parts[i] = ByteBuffer.allocate(16).putLong(0, id.getMostSignificantBits()).putLong(8, id.getLeastSignificantBits());
		}
		return new THandleIdentifier(parts[0], parts[1]);
	}

	private Session session(TSessionHandle handle) throws Exception {
		Session session = sessions.get(handle.getSessionId());
		if (session == null) {
			throw new Exception("Invalid SessionHandle: " + handle);
		}
		return session;
	}

	private Operation operation(TOperationHandle handle, boolean close) throws Exception {
		Operation operation = close ? operations.remove(handle.getOperationId()) : operations.get(handle.getOperationId());
		if (operation == null) {
			throw new Exception("Invalid OperationHandle: " + handle);
		}
		return operation;
	}

	private TOperationHandle register(Operation operation, TOperationType type) {
		THandleIdentifier id = newId();
		operations.put(id, operation);
		return new TOperationHandle(id, type, operation.hasResultSet);
	}

	// A client version past V10 is not decoded by hive-service-rpc 2.3.9 and fails Thrift's own validation
	public TOpenSessionResp OpenSession(TOpenSessionReq request) throws SQLException {
		Session session = new Session();
		// Echoes the client's protocol version back as the session's, whereas HiveServer2 answers
		// with the lower of the client's version and its own.
		session.version = request.getClient_protocol();
		session.connection = DriverManager.getConnection(url);
		// Every session starts in the default schema because this stub ignores the request's
		// configuration, including the use:database entry that HiveServer2 applies.
		session.connection.createStatement().execute("SET SCHEMA \"default\"");
		THandleIdentifier id = newId();
		sessions.put(id, session);
		TOpenSessionResp response = new TOpenSessionResp(ok(), session.version);
		response.setSessionHandle(new TSessionHandle(id));
		return response;
	}

	public TCloseSessionResp CloseSession(TCloseSessionReq request) throws Exception {
		Session session = sessions.remove(request.getSessionHandle().getSessionId());
		if (session == null) {
			throw new Exception("Session does not exist!");
		}
		operations.values().removeIf(operation -> operation.session == session);
		session.connection.close();
		return new TCloseSessionResp(ok());
	}

	public TGetInfoResp GetInfo(TGetInfoReq request) throws Exception {
		session(request.getSessionHandle());
		switch (request.getInfoType()) {
			case CLI_DBMS_NAME: return new TGetInfoResp(ok(), TGetInfoValue.stringValue("Apache Hive"));
			case CLI_DBMS_VER: return new TGetInfoResp(ok(), TGetInfoValue.stringValue("2.3.9"));
			// Only the DBMS name and version are answered here; HiveServer2 also answers other
			// info types, such as the server name, which fail in this stub.
			default: throw new Exception("Unrecognized GetInfoType value: " + request.getInfoType());
		}
	}

	public TExecuteStatementResp ExecuteStatement(TExecuteStatementReq request) throws Exception {
		received.add(request.getStatement());
		Operation operation = new Operation();
		operation.session = session(request.getSessionHandle());
		// The request's confOverlay and queryTimeout are ignored here, while HiveServer2 applies
		// them to the statement.
		Work work = prepare(operation, request.getStatement().trim().replaceAll(";\\s*$", ""));
		if (request.isRunAsync()) {
			operation.task = pool.submit(() -> operation.finish(work));
		} else {
			operation.finish(work);
			if (operation.error != null) {
				throw new Exception(operation.error);
			}
		}
		TExecuteStatementResp response = new TExecuteStatementResp(ok());
		response.setOperationHandle(register(operation, TOperationType.EXECUTE_STATEMENT));
		return response;
	}

	/** Maps a Hive-only statement onto H2 or compiles the statement (errors come out here); the work returned runs it. */
	private Work prepare(Operation operation, String sql) throws Exception {
		Connection connection = operation.session.connection;
		Matcher matcher;
		if ((matcher = USE.matcher(sql)).matches()) {
			String schema = unquote(matcher.group(1));
			return () -> connection.createStatement().execute("SET SCHEMA \"" + schema + "\"");
		}
		if (SET.matcher(sql).matches()) {
			return () -> { }; // Hive's configuration has no H2 counterpart
		}
		operation.hasResultSet = true;
		if ((matcher = DESCRIBE.matcher(sql)).matches()) {
			String[] name = unquote(matcher.group(2)).split("\\.");
			String schema = name.length > 1 ? name[0] : connection.getSchema(), table = name[name.length - 1];
			boolean formatted = matcher.group(1) != null && matcher.group(1).trim().equalsIgnoreCase("formatted");
			return () -> describe(operation, schema, table, formatted);
		}
		if (SHOW_DATABASES.matcher(sql).matches()) {
			sql = "SELECT schema_name AS database_name FROM information_schema.schemata WHERE schema_name NOT IN ('information_schema', 'public') ORDER BY 1";
		} else if ((matcher = SHOW_TABLES.matcher(sql)).matches()) {
			sql = "SELECT table_name AS tab_name FROM information_schema.tables WHERE table_schema = "
					+ (matcher.group(1) == null ? "SCHEMA()" : "'" + unquote(matcher.group(1)).replace("'", "''") + "'") + " ORDER BY 1";
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		operation.hasResultSet = statement.getMetaData() != null;
		return () -> {
			if (statement.execute()) {
				operation.load(statement.getResultSet(), false);
			}
			statement.close();
		};
	}

	private static String unquote(String name) {
		return name.replace("`", "").toLowerCase();
	}

	/** DESCRIBE [FORMATTED]: Hive's col_name, data_type, comment rows from H2's column metadata. */
	private static void describe(Operation operation, String schema, String table, boolean formatted) throws SQLException {
		DatabaseMetaData meta = operation.session.connection.getMetaData();
		operation.columns("col_name", "data_type", "comment");
		// DESCRIBE EXTENDED gives the same rows as plain DESCRIBE here, and FORMATTED adds only
		// database and table-type rows; HiveServer2 adds further table and storage details, such
		// as owner and location.
		if (formatted) {
			operation.rows.add(new Object[]{"# col_name", "data_type", "comment"});
		}
		try (ResultSet columns = meta.getColumns(null, schema, table, null)) {
			while (columns.next()) {
				TTypeId type = hiveType(columns.getInt("DATA_TYPE"));
				String name = type.name().replace("_TYPE", "").toLowerCase();
				if (type == TTypeId.DECIMAL_TYPE) {
					name += "(" + columns.getInt("COLUMN_SIZE") + "," + columns.getInt("DECIMAL_DIGITS") + ")";
				}
				operation.rows.add(new Object[]{columns.getString("COLUMN_NAME"), name, columns.getString("REMARKS")});
			}
		}
		try (ResultSet tables = meta.getTables(null, schema, table, null)) {
			if (!tables.next()) {
				throw new SQLException("Table not found " + schema + "." + table);
			}
			if (formatted) {
				operation.rows.add(new Object[]{"", null, null});
				operation.rows.add(new Object[]{"# Detailed Table Information", null, null});
				operation.rows.add(new Object[]{"Database:", schema, null});
				operation.rows.add(new Object[]{"Table Type:", "VIEW".equals(tables.getString("TABLE_TYPE")) ? "VIRTUAL_VIEW" : "MANAGED_TABLE", null});
			}
		}
	}

	/** A metadata call answered at once from H2's DatabaseMetaData, in the JDBC layout HiveServer2 uses too. */
	private TOperationHandle meta(TSessionHandle handle, TOperationType type, MetaCall call) throws Exception {
		Operation operation = new Operation();
		operation.session = session(handle);
		operation.hasResultSet = true;
		operation.load(call.query(operation.session.connection.getMetaData()), true);
		operation.state = TOperationState.FINISHED_STATE;
		return register(operation, type);
	}

	public TGetSchemasResp GetSchemas(TGetSchemasReq request) throws Exception {
		TGetSchemasResp response = new TGetSchemasResp(ok());
		response.setOperationHandle(meta(request.getSessionHandle(), TOperationType.GET_SCHEMAS, meta -> meta.getSchemas(null, request.getSchemaName())));
		return response;
	}

	public TGetTablesResp GetTables(TGetTablesReq request) throws Exception {
		String[] types = request.getTableTypes() == null ? null : request.getTableTypes().stream().map(type -> type.equalsIgnoreCase("TABLE") ? "BASE TABLE" : type.toUpperCase()).toArray(String[]::new);
		TGetTablesResp response = new TGetTablesResp(ok());
		response.setOperationHandle(meta(request.getSessionHandle(), TOperationType.GET_TABLES, meta -> meta.getTables(null, request.getSchemaName(), request.getTableName(), types)));
		return response;
	}

	public TGetColumnsResp GetColumns(TGetColumnsReq request) throws Exception {
		TGetColumnsResp response = new TGetColumnsResp(ok());
		response.setOperationHandle(meta(request.getSessionHandle(), TOperationType.GET_COLUMNS, meta -> meta.getColumns(null, request.getSchemaName(), request.getTableName(), request.getColumnName())));
		Operation operation = operations.get(response.getOperationHandle().getOperationId());
		List<String> names = Arrays.asList(operation.names);
		int dataType = names.indexOf("DATA_TYPE"), typeName = names.indexOf("TYPE_NAME");
		operation.names[names.indexOf("IS_AUTOINCREMENT")] = "IS_AUTO_INCREMENT"; // HiveServer2's spelling
		for (Object[] row : operation.rows) {
			TTypeId type = hiveType((Integer) row[dataType]);
			row[dataType] = jdbcType(type);
			row[typeName] = type.name().replace("_TYPE", "");
		}
		return response;
	}

	public TGetPrimaryKeysResp GetPrimaryKeys(TGetPrimaryKeysReq request) throws Exception {
		TGetPrimaryKeysResp response = new TGetPrimaryKeysResp(ok());
		// HiveServer2 types its key operations GET_FUNCTIONS too
		response.setOperationHandle(meta(request.getSessionHandle(), TOperationType.GET_FUNCTIONS, meta -> meta.getPrimaryKeys(null, request.getSchemaName(), request.getTableName())));
		return response;
	}

	public TGetCrossReferenceResp GetCrossReference(TGetCrossReferenceReq request) throws Exception {
		TGetCrossReferenceResp response = new TGetCrossReferenceResp(ok());
		// the provider names the foreign table only: every key it refers to, which H2 calls its imported keys
		response.setOperationHandle(meta(request.getSessionHandle(), TOperationType.GET_FUNCTIONS, meta -> meta.getImportedKeys(null, request.getForeignSchemaName(), request.getForeignTableName())));
		return response;
	}

	public TGetOperationStatusResp GetOperationStatus(TGetOperationStatusReq request) throws Exception {
		Operation operation = operation(request.getOperationHandle(), false);
		TGetOperationStatusResp response = new TGetOperationStatusResp(ok());
		// Only state, result-set flag and message are set; HiveServer2 also reports the SQL state
		// and error code of a failed operation.
		response.setOperationState(operation.state);
		response.setHasResultSet(operation.hasResultSet);
		response.setErrorMessage(operation.error);
		return response;
	}

	public TCancelOperationResp CancelOperation(TCancelOperationReq request) throws Exception {
		operation(request.getOperationHandle(), false).cancel();
		return new TCancelOperationResp(ok());
	}

	public TCloseOperationResp CloseOperation(TCloseOperationReq request) throws Exception {
		operation(request.getOperationHandle(), true).cancel();
		return new TCloseOperationResp(ok());
	}

	public TGetResultSetMetadataResp GetResultSetMetadata(TGetResultSetMetadataReq request) throws Exception {
		Operation operation = operation(request.getOperationHandle(), false).finished();
		TTableSchema schema = new TTableSchema(new ArrayList<>());
		for (int i = 0; i < operation.names.length; i++) {
			TPrimitiveTypeEntry entry = new TPrimitiveTypeEntry(operation.types[i]);
			if (operation.types[i] == TTypeId.DECIMAL_TYPE) {
				entry.setTypeQualifiers(new TTypeQualifiers(Map.of("precision", TTypeQualifierValue.i32Value(operation.sizes[i][0]), "scale", TTypeQualifierValue.i32Value(operation.sizes[i][1]))));
			}
			schema.addToColumns(new TColumnDesc(operation.names[i], new TTypeDesc(List.of(TTypeEntry.primitiveEntry(entry))), i + 1));
		}
		TGetResultSetMetadataResp response = new TGetResultSetMetadataResp(ok());
		response.setSchema(schema);
		return response;
	}

	public TFetchResultsResp FetchResults(TFetchResultsReq request) throws Exception {
		// Blocks until asynchronous work has ended, whereas HiveServer2 fails a fetch on an
		// operation that has not yet finished.
		Operation operation = operation(request.getOperationHandle(), false).finished();
		if (operation.state != TOperationState.FINISHED_STATE) {
			throw new Exception("Expected state FINISHED, but found " + operation.state + (operation.error == null ? "" : ": " + operation.error));
		}
		// The fetch orientation and fetch type are ignored, so each call continues from the last
		// position; HiveServer2 restarts on FETCH_FIRST and returns the operation log for fetch
		// type 1.
		int start = operation.position, end = (int) Math.min(operation.rows.size(), start + request.getMaxRows());
		operation.position = end;
		List<Object[]> page = operation.rows.subList(start, end);
		TRowSet rowSet = new TRowSet(start, new ArrayList<>());
		if (operation.session.version.compareTo(TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V6) < 0) {
			for (Object[] row : page) {
				TRow values = new TRow(new ArrayList<>());
				for (int i = 0; i < row.length; i++) {
					values.addToColVals(cell(row[i], operation.types[i]));
				}
				rowSet.addToRows(values);
			}
		} else {
			rowSet.setColumns(new ArrayList<>());
			for (int i = 0; i < operation.names.length; i++) {
				rowSet.addToColumns(column(page, i, operation.types[i]));
			}
		}
		TFetchResultsResp response = new TFetchResultsResp(ok());
		response.setResults(rowSet);
		response.setHasMoreRows(end < operation.rows.size());
		return response;
	}

	/** A row-based value: an unset value is NULL. */
	static TColumnValue cell(Object value, TTypeId type) {
		switch (type) {
			case BOOLEAN_TYPE: TBoolValue bool = new TBoolValue(); if (value != null) bool.setValue((Boolean) value); return TColumnValue.boolVal(bool);
			case TINYINT_TYPE: TByteValue tiny = new TByteValue(); if (value != null) tiny.setValue((Byte) value); return TColumnValue.byteVal(tiny);
			case SMALLINT_TYPE: TI16Value small = new TI16Value(); if (value != null) small.setValue((Short) value); return TColumnValue.i16Val(small);
			case INT_TYPE: TI32Value integer = new TI32Value(); if (value != null) integer.setValue((Integer) value); return TColumnValue.i32Val(integer);
			case BIGINT_TYPE: TI64Value big = new TI64Value(); if (value != null) big.setValue((Long) value); return TColumnValue.i64Val(big);
			case FLOAT_TYPE: case DOUBLE_TYPE: TDoubleValue real = new TDoubleValue(); if (value != null) real.setValue((Double) value); return TColumnValue.doubleVal(real);
			default:
				TStringValue text = new TStringValue();
				if (value != null) {
					text.setValue(value instanceof ByteBuffer ? new String(((ByteBuffer) value).array(), StandardCharsets.UTF_8) : (String) value);
				}
				return TColumnValue.stringVal(text);
		}
	}

	/** A column of values with its null bitmap: bit i of byte i/8 set for a NULL in row i, as Hive's BitSet writes it. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static TColumn column(List<Object[]> rows, int index, TTypeId type) {
		BitSet nulls = new BitSet();
		List values = new ArrayList();
		Object empty = type == TTypeId.BOOLEAN_TYPE ? Boolean.FALSE : type == TTypeId.BINARY_TYPE ? ByteBuffer.allocate(0) : value(0, type) instanceof String ? "" : value(0, type);
		for (int row = 0; row < rows.size(); row++) {
			Object value = rows.get(row)[index];
			nulls.set(row, value == null);
			values.add(value != null ? value : empty);
		}
		ByteBuffer bitmap = ByteBuffer.wrap(nulls.toByteArray());
		switch (type) {
			case BOOLEAN_TYPE: return TColumn.boolVal(new TBoolColumn(values, bitmap));
			case TINYINT_TYPE: return TColumn.byteVal(new TByteColumn(values, bitmap));
			case SMALLINT_TYPE: return TColumn.i16Val(new TI16Column(values, bitmap));
			case INT_TYPE: return TColumn.i32Val(new TI32Column(values, bitmap));
			case BIGINT_TYPE: return TColumn.i64Val(new TI64Column(values, bitmap));
			case FLOAT_TYPE: case DOUBLE_TYPE: return TColumn.doubleVal(new TDoubleColumn(values, bitmap));
			case BINARY_TYPE: return TColumn.binaryVal(new TBinaryColumn(values, bitmap));
			default: return TColumn.stringVal(new TStringColumn(values, bitmap));
		}
	}
}
