/*
 * Drives HiveDataSource against two HiveServer2Stub servers started once for the class: one
 * without a login and one wanting hive/secret, each filled with the same sales schema. Tests cover
 * logging in, a wrong password, an HTTP CONNECT tunnel, failover hosts and LDAP without a
 * password, then schemas, tables, columns and indexes by default and by SHOW/DESC queries. They
 * also read typed rows under two protocol versions and move within a fetched page. The helpers
 * connect with QueryPassthrough and collect a query's rows as object arrays.
 */
package MelriRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hiveserver2.HiveServer2Stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Hive provider against the HiveServer2 stand-in: connect, metadata, query results. */
public class HiveDataSourceTest {

	/**
	 * Server without a login, used by the metadata and row tests and as the failover target.
	 */
	static HiveServer2Stub open;
	/**
	 * Server that accepts only user hive with password secret.
	 */
	static HiveServer2Stub plain;

	@BeforeClass
	public static void start() throws Exception {
		open = HiveServer2Stub.start(0, null, null);
		plain = HiveServer2Stub.start(0, "hive", "secret");
		// Builds 25 rows with amount id.25. Every fifth row has a NULL name and paid, and the
		// others are paid only when the id is even: row 4 is (4, 'item4', 4.25, ..., true) and row
		// 5 is (5, NULL, 5.25, ..., NULL).
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 25; i++)
			rows.append(i > 1 ? "," : "").append("(").append(i).append(", ")
					.append(i % 5 == 0 ? "NULL" : "'item" + i + "'").append(", ").append(i).append(".25, TIMESTAMP '2024-01-02 03:04:05', ")
					.append(i % 5 == 0 ? "NULL" : i % 2 == 0).append(")");
		// Both servers get the same schema, table, rows and a view of paid orders, so a test can
		// use either one.
		for (HiveServer2Stub stub : new HiveServer2Stub[] { open, plain })
			stub.sql("CREATE SCHEMA sales", "CREATE TABLE sales.orders (id INT PRIMARY KEY, name VARCHAR(20), "
					+ "amount DECIMAL(10,2), ordered TIMESTAMP, paid BOOLEAN)", "INSERT INTO sales.orders VALUES " + rows,
					"CREATE VIEW sales.paid_orders AS SELECT id FROM sales.orders WHERE paid");
	}

	@AfterClass
	public static void stop() throws Exception {
		open.stop();
		plain.stop();
	}

	/**
	 * Every connection sets Server=localhost and QueryPassthrough=true ahead of the caller's
	 * settings, and connect runs before the source is returned.
	 */
	static HiveDataSource connect(String settings) throws Exception {
		HiveDataSource source = new HiveDataSource(new ConnectionConfig("Server=localhost;QueryPassthrough=true;" + settings));
		source.connect();
		return source;
	}

	/**
	 * Executes the SQL, reads every column of every row, and closes the operation after the last
	 * row.
	 */
	static List<Object[]> query(HiveDataSource source, String sql) throws Exception {
		StatementOperation rows = source.execute(source.createCommand(new CommandRequest(new SqlQuery(sql), null, 0, 0)), null, 0);
		List<Object[]> result = new ArrayList<Object[]>();
		while (rows.next()) {
			Object[] row = new Object[rows.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rows.getValue(i, -99);
			result.add(row);
		}
		rows.close();
		return result;
	}

	/** A one-connection HTTP CONNECT proxy that wants the login fw/pw. */
	static int tunnel() throws Exception {
		// Binds an ephemeral loopback port with backlog 1; the thread serves one client and the
		// try block closes the listener when it finishes.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket closing = listener; Socket client = listener.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				// The request line is CONNECT host:port plus the version, so its second word is
				// the target, and the part after the colon is the server's port.
				String target = in.readLine().split(" ")[1];
				boolean login = false;
				// Headers are read up to the blank line, and login becomes true if any of them is
				// Basic authorization for fw:pw.
				for (String line; !(line = in.readLine()).isEmpty();)
					login |= line.equals("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("fw:pw".getBytes()));
				OutputStream out = client.getOutputStream();
				// After the reply, bytes are copied both ways until a side closes: server to
				// client on a new thread, client to server on this one.
				out.write((login ? "HTTP/1.1 200 Connection established\r\n\r\n" : "HTTP/1.1 407 Login\r\n\r\n").getBytes());
				Socket server = new Socket("localhost", Integer.parseInt(target.split(":")[1]));
				new Thread(() -> pipe(server, out)).start();
				pipe(client, server.getOutputStream());
			} catch (Exception ex) {
				// the client went away
			}
		}).start();
		// Returns the port at once, while the accept runs on the thread.
		return listener.getLocalPort();
	}

	/**
	 * Copies until end of stream; an error from a closed socket just ends the copy.
	 */
	static void pipe(Socket from, OutputStream to) {
		try {
			from.getInputStream().transferTo(to);
		} catch (Exception ex) {
			// either side closed
		}
	}

	@Test
	public void connectsWithSaslPlain() throws Exception {
		// The two ServerConfigurations pairs become one set statement each, and Database=sales
		// becomes a use of the quoted name, all recorded by the server in received.
		HiveDataSource source = connect("Port=" + plain.port + ";User=hive;Password=secret;Database=sales;ServerConfigurations=hive.a=1,hive.b=2");
		source.testConnection();
		assertTrue(HiveServer2Stub.received.toString(), HiveServer2Stub.received.containsAll(Arrays.asList("set hive.a=1", "set hive.b=2", "use `sales`")));
		// With Database=sales set, the unqualified table name orders resolves.
		assertEquals(25, query(source, "SELECT * FROM orders").size());
		// An Invalid SessionHandle error counts as one the source may retry.
		assertTrue(source.canRetry(new ProviderException("HiveDataContext", "Invalid SessionHandle")));
		assertEquals(25, query(source, "SELECT * FROM sales.orders").size());
		source.disconnect();
		// A fresh source can run testConnection without an explicit connect call.
		new HiveDataSource(new ConnectionConfig("Port=" + plain.port + ";User=hive;Password=secret")).testConnection();

		try {
			connect("Port=" + plain.port + ";User=hive;Password=wrong");
			fail();
		} catch (ProviderException error) {
			// The wrong-password error message must mention password in some letter case.
			assertTrue(error.getMessage(), error.getMessage().toLowerCase().contains("password"));
		}
		// through a firewall tunnel that asks for its own login, and to a failover host on its own port when the server refuses
		connect("Port=" + plain.port + ";User=hive;Password=secret;FirewallType=TUNNEL;FirewallServer=localhost;FirewallPort="
				+ tunnel() + ";FirewallUser=fw;FirewallPassword=pw").disconnect();
		// Nothing answers on port 1, so the source must move on to the failover host using that
		// host's own port.
		connect("Port=1;AuthScheme=NOSASL;FailoverHosts=localhost:" + open.port).disconnect();

		try {
			// LDAP with a user but no password fails with a User/Password message rather than
			// attempting the login.
			connect("Port=" + plain.port + ";AuthScheme=LDAP;User=hive");
			fail();
		} catch (ProviderException error) {
			assertTrue(error.getMessage().contains("User/Password is required"));
		}
	}

	@Test
	public void readsMetadata() throws Exception {
		HiveDataSource source = connect("Port=" + open.port + ";AuthScheme=NOSASL");
		List<String> schemas = new ArrayList<String>();
		for (SchemaInfo schema : source.getSchemas(null))
			schemas.add(schema.getSchemaName().toLowerCase());
		assertTrue(schemas.toString(), schemas.contains("sales"));

		List<String> tables = new ArrayList<String>();
		for (TableInfo table : source.getTables(null, "sales", null, null))
			tables.add(table.getType() + " " + table.getName().toLowerCase());
		// The default metadata path lists the table as TABLE and the view as VIEW, in that order.
		assertEquals("[TABLE orders, VIEW paid_orders]", tables.toString());

		ColumnInfo[] columns = source.getColumns(null, "sales", "orders", null);
		assertEquals(5, columns.length);
		// Only id is a primary key, DECIMAL(10,2) reports scale 2, and the first index entry is on
		// id.
		assertTrue(columns[0].isPrimaryKey());
		assertFalse(columns[1].isPrimaryKey());
		assertEquals(java.sql.Types.DECIMAL, columns[2].getSqlType());
		assertEquals(2, columns[2].getScale());
		assertEquals("id", source.getIndexes(null, "sales", "orders")[0].getColumnName().toLowerCase());
		source.disconnect();

		// the same through SHOW DATABASES, SHOW TABLES IN + DESCRIBE FORMATTED, and DESC
		source = connect("Port=" + open.port + ";AuthScheme=NOSASL;UseShowDatabasesQuery=true;UseShowTablesQuery=true;UseDescTableQuery=true");
		schemas.clear();
		for (SchemaInfo schema : source.getSchemas(null))
			schemas.add(schema.getSchemaName().toLowerCase());
		assertTrue(schemas.toString(), schemas.contains("sales"));
		tables.clear();
		for (TableInfo table : source.getTables(null, "sales", null, null))
			tables.add(table.getType() + " " + table.getName().toLowerCase());
		assertTrue(tables.toString(), tables.contains("TABLE orders") && tables.contains("VIEW paid_orders"));
		columns = source.getColumns(null, "sales", "orders", null);
		assertEquals(5, columns.length);
		assertEquals(java.sql.Types.DECIMAL, columns[2].getSqlType());
		assertEquals(2, columns[2].getScale());
		source.disconnect();
	}

	@Test
	public void readsRowsOfBothProtocols() throws Exception {
		// Both protocol versions must give the same 25 rows through pages of 10 rows, so each pass
		// needs three fetches.
		for (String version : new String[] { "4", "7" }) {
			HiveDataSource source = connect("Port=" + open.port + ";AuthScheme=NOSASL;PageSize=10;ProtocolVersion=" + version);
			List<Object[]> rows = query(source, "SELECT id, name, amount, ordered, paid FROM sales.orders ORDER BY id");
			assertEquals(25, rows.size());
			// Row index 4 is id 5, with a NULL name and paid; row index 3, id 4, has paid true,
			// and row index 23 is item24.
			Object[] fifth = rows.get(4);
			assertEquals(5, fifth[0]);
			assertNull(fifth[1]);
			assertEquals(0, new BigDecimal("5.25").compareTo((BigDecimal) fifth[2]));
			assertTrue(fifth[3] instanceof Timestamp);
			assertNull(fifth[4]);
			assertEquals(Boolean.TRUE, rows.get(3)[4]);
			assertEquals("item24", rows.get(23)[1]);

			StatementOperation converted = source.execute(source.createCommand(new CommandRequest(
					new SqlQuery("SELECT id, amount FROM sales.orders WHERE id = 5"), null, 0, 0)), null, 0);
			assertTrue(converted.next());
			// Asking for VARCHAR or DOUBLE converts the int 5 to the string 5 and the decimal 5.25
			// to a double.
			assertEquals("5", converted.getValue(0, java.sql.Types.VARCHAR));
			assertEquals(5.25, converted.getValue(1, java.sql.Types.DOUBLE));
			converted.close();

			// A statement with no result set gives no rows rather than an error; the table name
			// carries the version so the two passes do not collide.
			assertTrue(query(source, "CREATE TABLE sales.t" + version + " (a INT)").isEmpty());
			try {
				query(source, "SELECT nothing FROM sales.orders");
				fail();
			} catch (ProviderException error) {
				// The error for a missing column carries the server's message about that column.
				assertTrue(error.getMessage(), error.getMessage().contains("Column \"nothing\" not found"));
			}
			source.disconnect();
		}
	}

	@Test
	public void movesToRowsAndColumnsAndFailsWhenTheFetchFails() throws Exception {
		HiveDataSource source = connect("Port=" + open.port + ";AuthScheme=NOSASL;PageSize=10;ResultQueueSize=1");
		StatementOperation rows = source.execute(source.createCommand(new CommandRequest(
				new SqlQuery("SELECT id, id AS ID, name FROM sales.orders ORDER BY id"), null, 0, 0)), null, 0);
		// The lookup matches the name column at index 2 ignoring case.
		assertEquals(2, ((AbstractRowSet) rows).findColumn("NAME"));
		assertTrue(rows.next() && rows.next());
		// Pages hold 10 rows, indexes 0 to 9, so moveTo(10) fails while 9 and 0 succeed, and index
		// 0 holds id 1.
		assertFalse(rows.moveTo(10)); // past the page of 10 rows
		assertTrue(rows.moveTo(9));
		assertTrue(rows.moveTo(0));
		assertEquals(1, rows.getValue(0, -99));

		// the rest of the rows can no longer be fetched: an error, not the end of the rows
		source.disconnect();
		try {
			while (rows.next())
				;
			fail();
		} catch (Exception error) {
		}
	}
}
