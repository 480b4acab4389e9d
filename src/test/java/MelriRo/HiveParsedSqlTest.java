/*
 * Runs parsed SQL and batches through HiveDataSource against one HiveServer2Stub holding a small
 * shop.items table. Tests compare both the rows returned and the exact SQL text the server records
 * in received. They cover rewriting of parameters, aliases and functions, the NativeQuery rules, a
 * query timeout, INSERT and DELETE batches merged into single statements, splitting by
 * MaxSQLLength, INSERT ... SELECT STACK syntax, and an upload path over a local HTTPS server.
 */
package MelriRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hiveserver2.HiveServer2Stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Parsed SQL and batches through HiveDataSource against the HiveServer2 stand-in. */
public class HiveParsedSqlTest {

    static HiveServer2Stub stub;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server pick a free port, read later from stub.port.
        stub = HiveServer2Stub.start(0, null, null);
        // Ids 1 to 5: dept a has prices 10 and 20, b has 5 and 5, and c has 7.
        stub.sql("CREATE SCHEMA shop", "CREATE TABLE shop.items (id INT PRIMARY KEY, dept VARCHAR(10), price INT)",
                "INSERT INTO shop.items VALUES (1, 'a', 10), (2, 'a', 20), (3, 'b', 5), (4, 'b', 5), (5, 'c', 7)");
    }

    @AfterClass
    public static void stop() throws Exception {
        stub.stop();
    }

    static HiveDataSource connect(String settings) throws Exception {
        HiveDataSource source = new HiveDataSource(new ConnectionConfig("Server=localhost;Port=" + stub.port + ";AuthScheme=NOSASL;Database=shop;" + settings));
        source.connect();
        // Clearing received after connecting drops what the connection itself sent, so the checks
        // see only the test's own SQL.
        HiveServer2Stub.received.clear();
        return source;
    }

    /**
     * Strings become STRING parameters and every other value NUMBER, all without a name, in the
     * order given.
     */
    static ParameterList values(Object... values) {
        ParameterList parameters = new ParameterList();
        for (Object value : values)
            parameters.add(new Parameter(null, value instanceof String ? ValueType.STRING : ValueType.NUMBER, value));
        return parameters;
    }

    /**
     * Parses the SQL with SqlQuery.parse and runs it with the parameters, joining each row's
     * values with commas; List.toString then separates the rows with ", ".
     */
    static List<String> run(HiveDataSource source, String sql, ParameterList parameters) throws Exception {
        StatementOperation rows = source.execute(source.createCommand(new CommandRequest(SqlQuery.parse(sql), null, 0, 0)), parameters, 0);
        List<String> result = new ArrayList<>();
        while (rows.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < rows.getColumnCount(); i++)
                row.append(i > 0 ? "," : "").append(rows.getValue(i, -99));
            result.add(row.toString());
        }
        rows.close();
        return result;
    }

    @Test
    public void parsedSelect() throws Exception {
        HiveDataSource source = connect("");
        // price > 4 and id < 10 keep all five rows. Grouping gives a with 2 distinct prices
        // summing 30, b with 1 distinct price summing 10, and c with 7, listed by dept descending.
        // The positional ? and the named @max take 4 and 10 in that order.
        assertEquals("[c,1,7, b,1,10, a,2,30]", run(source, "SELECT i.dept AS d, count_distinct(price), SUM(price) total FROM items i "
                + "WHERE price > ? AND id < @max GROUP BY i.dept ORDER BY i.dept DESC", values(4, 10)).toString());
        // The sent SQL quotes identifiers in backticks and inlines the parameters. It also turns
        // count_distinct into count(DISTINCT ...), writes the implicit alias total with AS, and
        // orders by the select alias d.
        assertEquals("[SELECT `i`.`dept` AS `d`, count(DISTINCT `price`), SUM(`price`) AS `total` FROM `items` `i` WHERE `price` > 4 AND `id` < 10 "
                + "GROUP BY `i`.`dept` ORDER BY `d` DESC]", HiveServer2Stub.received.toString());
        // The subquery picks depts with a price above 15 or equal to 5, which are a and b, so ids
        // 1 to 4 remain; their prices 10, 20, 5 and 5 map to low, high, low, low. The text from --
        // to the newline is dropped as a comment.
        assertEquals("[1,low, 2,high, 3,low, 4,low]", run(source, "SELECT id, CASE WHEN price BETWEEN 5 AND 10 THEN 'low' ELSE 'high' END "
                + "FROM items -- but only\nWHERE dept IN (SELECT dept FROM items WHERE price > 15 OR price = 5) AND id < 10 ORDER BY id", null).toString());

        HiveServer2Stub.received.clear();
        run(source, "INSERT INTO items (id, dept) VALUES (6, 'm'), (7, 'm')", null); // every row, not one
        // Both value rows are sent in one INSERT statement.
        assertEquals("[INSERT INTO `items` (`id`, `dept`) VALUES (6, 'm'), (7, 'm')]", HiveServer2Stub.received.toString());
        HiveServer2Stub.received.clear();
        // Only the quoted inner query is sent, unchanged.
        assertEquals("[1, 2]", run(source, "SELECT * FROM NativeQuery('SELECT id FROM items WHERE id < 3 ORDER BY id')", null).toString());
        assertEquals("[SELECT id FROM items WHERE id < 3 ORDER BY id]", HiveServer2Stub.received.toString());
        // Selecting named columns from NativeQuery, or adding LIMIT, is rejected by createCommand
        // before anything is sent.
        for (String sql : new String[] { "SELECT id FROM NativeQuery('SELECT 1')", "SELECT * FROM NativeQuery('SELECT 1') LIMIT 1" }) {
            try {
                source.createCommand(new CommandRequest(SqlQuery.parse(sql), null, 0, 0));
                fail(sql);
            } catch (ProviderException error) {
                assertTrue(error.getMessage().contains("only SELECT * FROM NativeQuery() is allowed"));
            }
        }
        source.disconnect();
    }

    /**
     * Set on the server's thread when slow is interrupted; volatile makes that write visible to
     * the waiting test thread.
     */
    static volatile boolean interrupted;

    /**
     * Sleeps 3 seconds, longer than the 1-second timeout set below, and records whether it was
     * interrupted first.
     */
    public static int slow() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException error) {
            interrupted = true;
        }
        return 1;
    }

    @Test
    public void closesASelectPastItsTimeout() throws Exception {
        // Registers the static method above as the SQL function shop.slow on the server.
        stub.sql("CREATE ALIAS shop.slow FOR 'MelriRo.HiveParsedSqlTest.slow'");
        HiveDataSource source = connect("AsyncQueryTimeout=1");
        try {
            run(source, "SELECT slow() FROM items WHERE id = 1", null);
            fail();
        } catch (ProviderException error) {
            assertEquals("Performing operation timeout", error.getMessage());
        }
        // Polls up to 100 times at 20 ms, about 2 seconds in all, which is before the 3-second
        // sleep would end on its own.
        for (int wait = 0; wait < 100 && !interrupted; wait++)
            Thread.sleep(20);
        assertTrue(interrupted); // the server stopped it
        source.disconnect();
    }

    @Test
    public void batches() throws Exception {
        HiveDataSource source = connect("");
        SqlQuery insert = SqlQuery.parse("INSERT INTO items (price, id, dept) VALUES (?, ?, 'z')");
        // Adds three rows with ids 10, 11 and 12 and prices 20, 22 and 24.
        for (int id = 10; id < 13; id++)
            source.addBatch(null, insert, values(id * 2, id));
        assertArrayEquals(new int[] { 1, 1, 1 }, source.executeBatch());
        // The three inserts are merged into one INSERT of full rows in the table's column order,
        // id, dept, price, even though the batch names its columns as price, id, dept.
        assertTrue(HiveServer2Stub.received.contains("INSERT INTO `items` VALUES (10, 'z', 20), (11, 'z', 22), (12, 'z', 24)"));
        source.clearBatch();

        SqlQuery delete = SqlQuery.parse("DELETE FROM items WHERE id = ? OR dept = ?");
        source.addBatch(null, delete, values(10, "y"));
        source.addBatch(null, delete, values(11, "y"));
        assertEquals(2, source.getBatchSize());
        assertArrayEquals(new int[] { 1, 1 }, source.executeBatch());
        // The two DELETEs join into one statement, each WHERE clause in parentheses and joined by
        // OR; ids 10 and 11 are removed, leaving 12.
        assertTrue(HiveServer2Stub.received.toString(), HiveServer2Stub.received.contains(
                "DELETE FROM `items` WHERE  (`id` = 10 OR `dept` = 'y')  OR  (`id` = 11 OR `dept` = 'y') "));
        assertEquals("[12]", run(source, "SELECT id FROM items WHERE id >= 10", null).toString());
        source.clearBatch();

        try {
            // UPDATE cannot be batched, and addBatch throws at once.
            source.addBatch(null, SqlQuery.parse("UPDATE items SET price = 1"));
            fail();
        } catch (ProviderException error) {
            assertEquals("Only the INSERT and DELETE operation supported.", error.getMessage());
        }
        source.disconnect();
    }

    @Test
    public void splitBatchesAndFailingRows() throws Exception {
        // each row beyond 10 characters of VALUES starts a new statement; id 1 exists already
        HiveDataSource source = connect("MaxSQLLength=10");
        SqlQuery insert = SqlQuery.parse("INSERT INTO items VALUES (?, ?, ?)");
        // With MaxSQLLength=10, ids 20, 1 and 21 each go in their own INSERT. Only the statement
        // for the existing id 1 fails: it gets 0 and keeps its error, while the others still run
        // and get 1.
        for (int id : new int[] { 20, 1, 21 })
            source.addBatch(null, insert, values(id, "s", 1));
        assertArrayEquals(new int[] { 1, 0, 1 }, source.executeBatch());
        assertEquals(4, HiveServer2Stub.received.size()); // the column lookup's use, then 3 INSERTs
        assertEquals(0, source.getBatchResult(1));
        assertEquals(1, source.getBatchResult(2));
        assertTrue(source.getBatchError(1).getMessage().toLowerCase().contains("primary key"));
        assertEquals(null, source.getBatchError(0));
        source.disconnect();

        // With UseInsertSelectSyntax the three rows go as one INSERT ... SELECT over STACK, with
        // the row count 3 first and all values flattened after it.
        source = connect("UseInsertSelectSyntax=true");
        for (int id = 30; id < 33; id++)
            source.addBatch(null, insert, values(id, "t", 2));
        source.executeBatch();
        assertTrue(HiveServer2Stub.received.toString(), HiveServer2Stub.received.contains(
                "INSERT INTO `items` SELECT T.* FROM ( SELECT STACK (3, 30, 't', 2, 31, 't', 2, 32, 't', 2)) AS T"));
        source.disconnect();
    }

    @Test
    public void uploadedBatchReportsAFailedLoad() throws Exception {
        // the upload API at https://<Server>:443 on loopback; the stand-in cannot LOAD DATA, so the load fails
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The server's PKCS12 store, opened with changeit, feeds both the key managers and the
        // trust managers, so this TLS context trusts the certificate it serves.
        try (InputStream in = Files.newInputStream(HiveServer2Stub.keyStore())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer dbfs = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        dbfs.setHttpsConfigurator(new HttpsConfigurator(tls));
        List<String> calls = new ArrayList<>();
        // Logs each call's path, reads the request body, and answers 200 with the 2-byte body {}.
        dbfs.createContext("/api/2.0/dbfs/", exchange -> {
            calls.add(exchange.getRequestURI().getPath());
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        dbfs.start();
        SSLContext system = SSLContext.getDefault();
        // The default SSLContext is replaced by the one trusting the local server while the upload
        // runs, and the previous one is put back in finally.
        SSLContext.setDefault(tls);
        try {
            HiveDataSource source = connect("UseDatabricksUploadApi=true;User=u;Password=token");
            SqlQuery insert = SqlQuery.parse("INSERT INTO items VALUES (?, ?, ?)");
            for (int id = 40; id < 42; id++)
                source.addBatch(null, insert, values(id, "u", 1));
            // The upload makes its mkdirs, put and delete calls in that order, but the load on the
            // server then fails, so both rows report 0 and the stored error starts with Syntax
            // error.
            assertArrayEquals(new int[] { 0, 0 }, source.executeBatch());
            assertEquals("[/api/2.0/dbfs/mkdirs, /api/2.0/dbfs/put, /api/2.0/dbfs/delete]", calls.toString());
            assertEquals(0, source.getBatchResult(1));
            assertTrue(source.getBatchError(1).getMessage().startsWith("Syntax error"));
            source.disconnect();
        } finally {
            SSLContext.setDefault(system);
            dbfs.stop(0);
        }
    }
}
