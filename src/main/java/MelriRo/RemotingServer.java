package MelriRo;

/**
 * A remoting server that surfaces the data source to MySQL or TDS clients.
 */
public interface RemotingServer {

    String LOG_LEVEL_PROPERTY = "LogLevel";
    String LOG_FILE_PROPERTY = "LogFile";
    String LOG_FORMAT_PROPERTY = "LogFormat";
    String VALIDATE_CACHE_URL_PROPERTY = "ValidateCacheURL";

    /** Sets the name used in messages. */
    void a(String name);

    /** Sets the protocol (MYSQL or TDS). */
    void b(String protocol);

    /** Sets up the defaults of the protocol. */
    void i();

    /** Sets a setting or server variable. */
    void a(String name, Object value);

    /** Opens the log with the log settings. */
    void g();

    /** Sets the SSL certificate: its type, path, password and subject. */
    void a(int certType, String cert, String password, String subject);

    /** Adds a user with a password. */
    void a(String user, String password);

    /** Lets the user connect. */
    void d(String user);

    /** Adds a database with its connection string. */
    void b(String database, String connectionString);

    /** Adds an ACL entry: the user may use the database or group. */
    void c(String database, String user);

    /** Writes an informational line. */
    void e(String message);

    /** Writes an error line. */
    void f(String message);

    /** Tests a connection string; throws when the connection fails. */
    void c(String connectionString) throws Exception;

    void a(int port);

    /** The maximum number of connections. */
    void c(int maxConnections);

    /** The backlog of connections waiting to be accepted. */
    void d(int backlog);

    /** The session timeout in seconds. */
    void e(int seconds);

    /** The client inactivity timeout in seconds. */
    void b(int seconds);

    /** Starts listening. */
    void e() throws Exception;

    /** Stops. */
    void f() throws Exception;

    /** The server's name for messages. */
    String c();
}
