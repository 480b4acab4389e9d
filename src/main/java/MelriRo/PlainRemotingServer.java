/*
 * Stores the remoting settings it is given in fields and tables, without checking them.
 * setProperty must supply LogLevel as an Integer, LogFile and LogFormat before openLog, which
 * reads all three. Until openLog runs, informational lines reach only the console. start binds a
 * listener and runs a thread that accepts and closes clients until stop closes that listener.
 */
package MelriRo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A plain stand-in for the product's MySQL/TDS remoting server: the wire protocol is not served.
 * It keeps every setting, user, database, ACL entry and variable it is given, writes its lines to the
 * console and the log file, tests connection strings for real through HiveDataSource, and listens on
 * the port (loopback only), accepting clients and closing them at once.
 */
public class PlainRemotingServer implements RemotingServer {

    String name = "";
    String protocol = RemotingDaemonMain.PROTOCOL_MYSQL;
    int port;
    int maxConnections;
    int backlog;
    int sessionTimeout;
    int clientTimeout;
    /**
     * A null value is stored as "", so values are never null.
     */
    final Hashtable<String, Object> settings = new Hashtable<>();
    final Hashtable<String, String> users = new Hashtable<>();
    final Vector<String> allowedUsers = new Vector<>();
    final Hashtable<String, String> databases = new Hashtable<>();
    /**
     * Each entry is {database, user}, and duplicate entries are kept.
     */
    final Vector<String[]> acl = new Vector<>();
    /**
     * Holds type, path, password and subject in the order setSSLCert builds them.
     */
    Object[] certificate;
    private int logLevel = 1;
    private String logFile;
    private ServerSocket listener;

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocol(String protocol) {
        // Upper-cased so setProtocolDefaults and getServerName see one spelling whatever case the
        // caller used.
        this.protocol = protocol.toUpperCase();
    }

    /** The protocol's default port. */
    public void setProtocolDefaults() {
        // Any protocol other than TDS, including an unknown one, gets 3306.
        port = RemotingDaemonMain.PROTOCOL_TDS.equals(protocol) ? 1433 : 3306;
    }

    public void setProperty(String name, Object value) {
        // Hashtable rejects null values, hence the "" replacement.
        settings.put(name, value == null ? "" : value);
    }

    public void openLog() {
        // Throws NullPointerException if LogLevel was never set, and ClassCastException if it
        // holds a non-Integer such as "" from a null value.
        logLevel = (Integer) settings.get(LOG_LEVEL_PROPERTY);
        logFile = LogFiles.getPath((String) settings.get(LOG_FILE_PROPERTY), (Integer) settings.get(LOG_FORMAT_PROPERTY));
    }

    public void setSSLCert(int certType, String cert, String password, String subject) {
        certificate = new Object[] { certType, cert, password, subject };
    }

    public void addUser(String user, String password) {
        users.put(user, password);
    }

    public void allowUser(String user) {
        allowedUsers.add(user);
    }

    public void addDatabase(String database, String connectionString) {
        databases.put(database, connectionString);
    }

    public void addAclEntry(String database, String user) {
        acl.add(new String[] { database, user });
    }

    public void logInfo(String message) {
        System.out.println(message);
        // The console always gets the line. The file gets it only at level 2 or higher.
        if (logLevel >= 2) {
            log("INFO  " + message);
        }
    }

    public void logError(String message) {
        System.err.println(message);
        log("ERROR " + message);
    }

    private void log(String line) {
        // logFile is null until openLog, so earlier lines go only to the console.
        if (logFile != null) {
            try {
                DriverUtil.appendToLog(line, logFile);
            } catch (IOException ex) {
                // A failed write is reported, not thrown, so logging never fails its caller.
                System.err.println(ex.getMessage());
            }
        }
    }

    public void testConnection(String connectionString) throws Exception {
        new HiveDataSource(new ConnectionConfig(connectionString)).testConnection();
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setBacklog(int backlog) {
        this.backlog = backlog;
    }

    public void setSessionTimeout(int seconds) {
        sessionTimeout = seconds;
    }

    public void setClientTimeout(int seconds) {
        clientTimeout = seconds;
    }

    public void start() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 or less uses the socket's default.
        listener = new ServerSocket(port, backlog, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            // The loop ends after stop closes the listener: the blocked accept throws, the catch
            // swallows it, and isClosed is then true.
            while (!listener.isClosed()) {
                // try-with-resources closes each client right after its line is logged.
                try (Socket client = listener.accept()) {
                    logInfo("Client " + client.getRemoteSocketAddress() + " closed: the " + protocol + " protocol is not served by this stand-in.");
                } catch (IOException ex) {
                    // The listener was closed.
                }
            }
        }, "remoting-" + port);
        acceptor.start();
    }

    public void stop() throws Exception {
        // The listener is null if start was never called.
        if (listener != null) {
            listener.close();
        }
    }

    public String getServerName() {
        // For example, setName("sales") then setProtocol("tds") gives "sales TDS server".
        return name + " " + protocol + " server";
    }
}
