package MelriRo;

/**
 * A remoting server that surfaces the data source to MySQL or TDS clients.
 */
public interface RemotingServer {

    /**
     * Setting names read by openLog from the values given to setProperty.
     */
    String LOG_LEVEL_PROPERTY = "LogLevel";
    String LOG_FILE_PROPERTY = "LogFile";
    String LOG_FORMAT_PROPERTY = "LogFormat";
    String VALIDATE_CACHE_URL_PROPERTY = "ValidateCacheURL";

    /** Sets the name used in messages. */
    void setName(String name);

    /** Sets the protocol (MYSQL or TDS). */
    void setProtocol(String protocol);

    /** Sets up the defaults of the protocol. */
    void setProtocolDefaults();

    /** Sets a setting or server variable. */
    void setProperty(String name, Object value);

    /** Opens the log with the log settings. */
    void openLog();

    /** Sets the SSL certificate: its type, path, password and subject. */
    void setSSLCert(int certType, String cert, String password, String subject);

    /** Adds a user with a password. */
    void addUser(String user, String password);

    /** Lets the user connect. */
    void allowUser(String user);

    /** Adds a database with its connection string. */
    void addDatabase(String database, String connectionString);

    /** Adds an ACL entry: the user may use the database or group. */
    void addAclEntry(String database, String user);

    /** Writes an informational line. */
    void logInfo(String message);

    /** Writes an error line. */
    void logError(String message);

    /** Tests a connection string; throws when the connection fails. */
    void testConnection(String connectionString) throws Exception;

    /**
     * In PlainRemotingServer, setProtocolDefaults overwrites the port, so set the port after it.
     */
    void setPort(int port);

    /** The maximum number of connections. */
    void setMaxConnections(int maxConnections);

    /** The backlog of connections waiting to be accepted. */
    void setBacklog(int backlog);

    /** The session timeout in seconds. */
    void setSessionTimeout(int seconds);

    /** The client inactivity timeout in seconds. */
    void setClientTimeout(int seconds);

    /** Starts listening. */
    void start() throws Exception;

    /** Stops. */
    void stop() throws Exception;

    /** The server's name for messages. */
    String getServerName();
}
