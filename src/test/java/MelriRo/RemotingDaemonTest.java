/*
 * Starts the remoting daemon the way its main method does, against an in-process HiveServer2 stub.
 * Console output is captured, so the tests can check what startServer prints and logs. Settings
 * come either from command-line options or from an INI-style file with mysqld, users, databases
 * and acl sections. The tests then read the users, databases, acl, allowedUsers and maxConnections
 * fields straight off the server object. A third test sends SQL through RemotingEventForwarder and
 * records the listener callbacks to check their order.
 */
package MelriRo;

import static org.junit.Assert.*;

import hiveserver2.HiveServer2Stub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import org.apache.commons.cli.ParseException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemotingDaemonTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Binds an ephemeral socket to learn a port the system reports free, then closes it so the
     * daemon can bind that port; another process could still take it in between.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Writes the text as UTF-8 into a new file in the per-test temporary folder, which JUnit
     * deletes after the test.
     */
    private File ini(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** Starts the daemon as main does, with the console captured; a failed start ends it with "Thrown: " and the error. */
    private String start(PlainRemotingServer server, String... args) throws Exception {
        // Both streams are saved before redirecting and restored in finally, so a failed start
        // cannot leave later tests writing into this buffer.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        // Standard error goes to the same buffer, so error lines and usage text appear in the
        // order they were printed.
        System.setErr(System.out);
        try {
            RemotingDaemonMain.startServer(server, RemotingDaemonMain.parseArguments(args), "ApacheHive");
        } catch (Exception ex) {
            System.out.print("Thrown: " + ex.getMessage());
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return console.toString();
    }

    @Test
    public void daemonStartsFromCommandLineAndFromConfigFile() throws Exception {
        // Port 0 lets the stub choose its own port; every connection string below reads it back
        // through hive.port.
        HiveServer2Stub hive = HiveServer2Stub.start(0, null, null);
        PlainRemotingServer cli = new PlainRemotingServer();
        PlainRemotingServer fromFile = new PlainRemotingServer();
        PlainRemotingServer chosen = new PlainRemotingServer();
        try {
            int port = freePort();
            String log = new File(tmp.getRoot(), "daemon.log").getPath();
            // Start from options alone; the Password part of the connection string must show as
            // asterisks on the console and must not appear in the log file named by -g.
            String console = start(cli, "-c", "Server=localhost;Port=" + hive.port + ";AuthScheme=NOSASL;Password=pw1", "-d", "hive",
                    "-u", "admin", "-p", "secret", "-P", "" + port, "-v", "2", "-g", log, "-F", "0");
            assertTrue(console, console.contains("The database [hive] connection string is Server=localhost;Port=" + hive.port + ";AuthScheme=NOSASL;Password=********."));
            assertTrue(console, console.contains("Connection test successful.") && console.contains("ApacheHive MYSQL server running on port " + port + "."));
            // Opening and closing a client socket shows the daemon is really listening, not just
            // reporting that it is.
            new Socket("localhost", port).close();
            String logText = new String(Files.readAllBytes(new File(log).toPath()), "UTF-8");
            assertTrue(logText, logText.contains("ApacheHive remoting server is starting.") && logText.contains("running on port " + port) && !logText.contains("pw1"));
            // Each acl entry pairs a database name with a user; the -d and -u options produce the
            // first entry.
            assertEquals(Arrays.asList("hive", "admin"), Arrays.asList(cli.acl.get(0)));

            port = freePort();
            // The same kind of start from a file: "hive = admin, bob" under [acl] yields one acl
            // pair per user in listed order and also fills allowedUsers.
            File config = ini("[mysqld]\nport = " + port + "\nmax-connections = 5\n\n[users]\nadmin = secret\nbob = pw2\n\n"
                    + "[databases]\nhive = Server=localhost;Port=" + hive.port + ";AuthScheme=NOSASL\n\n[acl]\nhive = admin, bob\n");
            console = start(fromFile, "-f", config.getPath());
            assertTrue(console, console.contains("running on port " + port + "."));
            new Socket("localhost", port).close();
            assertEquals("pw2", fromFile.users.get("bob"));
            assertEquals(Arrays.asList("admin", "bob"), fromFile.allowedUsers);
            assertEquals("Server=localhost;Port=" + hive.port + ";AuthScheme=NOSASL", fromFile.databases.get("hive"));
            assertEquals(Arrays.asList("hive", "bob"), Arrays.asList(fromFile.acl.get(1)));
            assertEquals(5, fromFile.maxConnections);

            port = freePort();
            // hrdead points at a port where nothing listens; choosing hrlive with -d lets the
            // start succeed, as the running-on-port line shows.
            console = start(chosen, "-f", ini("[mysqld]\nport = " + port + "\n\n[databases]\nhrlive = Server=localhost;Port=" + hive.port
                    + ";AuthScheme=NOSASL\nhrdead = Server=localhost;Port=" + freePort() + ";AuthScheme=NOSASL\n").getPath(), "-d", "hrlive");
            assertTrue(console, console.contains("[hrlive] connection string is Server=localhost;Port=" + hive.port + ";") && console.contains("running on port " + port + "."));
        } finally {
            // Every server is stopped in finally so its port is freed even when an assertion fails
            // partway.
            cli.stop();
            fromFile.stop();
            chosen.stop();
            hive.stop();
        }
    }

    @Test
    public void helpBadArgumentsAndFailedStarts() throws Exception {
        // -h prints usage headed by the name passed to startServer.
        String help = start(new PlainRemotingServer(), "-h");
        assertTrue(help, help.startsWith("usage: ApacheHive"));
        assertTrue(help, help.contains("-P,--port <port>") && help.contains("--test <Database>") && help.contains("--session-timeout <session-timeout>"));
        // An unknown option, and --port given without its value, must both make parseArguments
        // throw ParseException.
        for (String[] bad : new String[][] { { "-z" }, { "--port" } }) {
            try {
                RemotingDaemonMain.parseArguments(bad);
                fail(bad[0]);
            } catch (ParseException expected) {
            }
        }
        assertEquals("hive", RemotingDaemonMain.parseArguments(new String[] { "--test", "hive" }).getOptionValue("test"));
        // --test has an optional value: when the next token is another option, the value is null
        // rather than "-d".
        assertNull(RemotingDaemonMain.parseArguments(new String[] { "--test", "-d", "x" }).getOptionValue("test"));

        // The port was free a moment ago, so no Hive server answers there and the connection test
        // fails.
        String closed = "Server=localhost;Port=" + freePort() + ";AuthScheme=NOSASL";
        // The file case has a port but no [databases] section, so it fails on an empty connection
        // string rather than on a refused connection.
        String[][] failing = { { "-c", closed, "-P", "" + freePort() }, { "-f", ini("[mysqld]\nport = " + freePort() + "\n").getPath() } };
        for (String[] args : failing) {
            String text = start(new PlainRemotingServer(), args);
            assertTrue(text, text.contains("Error: ") && text.contains("usage: ApacheHive")
                    && text.endsWith("Thrown: RemotingException: The remoting daemon cannot be started."));
            // Only the file-based start reports the empty connection string; the -c start fails
            // for a different reason.
            assertEquals(args[0].equals("-f"), text.contains("Error: The connection string cannot be empty."));
        }
    }

    @Test
    public void forwarderTranslatesThroughTheEngine() {
        // Each callback is recorded as a string so the exact order of events can be compared.
        java.util.List<String> events = new java.util.ArrayList<>();
        RemotingEventForwarder forwarder = new RemotingEventForwarder(new TranslationListener() {
            public void onText(int channel, String text) {
                events.add(channel + ":" + text);
            }

            public void onTdsPacket(byte[] tds) {
                // The first 8 bytes of the packet are skipped as header, and the rest is decoded
                // as UTF-16LE, which must equal the translated SQL.
                events.add("tds:" + new String(tds, 8, tds.length - 8, java.nio.charset.StandardCharsets.UTF_16LE));
            }

            public void onError(int flag, String name, int number, String desc, String procedure, String server, int line) {
                events.add("error:" + number + ":" + desc);
            }
        });
        String sql = forwarder.translate("select a from t where b = 1");
        assertEquals("SELECT a FROM t WHERE b = 1", sql);
        // Channel 1 receives the input text, channel 2 the translated text, and then the packet
        // arrives.
        assertEquals(Arrays.asList("1:select a from t where b = 1", "2:" + sql, "tds:" + sql), events);
        events.clear();
        try {
            // A SELECT with no column list fails to translate, and the second recorded event must
            // be an error numbered 102.
            forwarder.translate("select from t");
            fail();
        } catch (UncheckedTranslationException expected) {
            assertTrue(events.get(1), events.get(1).startsWith("error:102:"));
        }
    }
}
