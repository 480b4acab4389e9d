/*
 * Holds a data source's connection settings as public fields: endpoint, transport, credentials,
 * authentication, SSL and SSH options, paging and queue sizes, query-behaviour flags and the
 * logger. No code here validates or defaults them, so unset fields hold Java defaults.
 */
package MelriRo;

/**
 * The connection settings HiveDataSource works with, read once from its ConnectionConfig.
 */
public class ConnectionSettings {

	public String transportMode;
	public String server;
	public int port;
	public String httpPath;
	public String user;
	public String password;
	public String database;
	public String userConnection;
	public String authScheme;
	public String failoverHosts;
	/** TProtocolVersion value; 0 lets detectServer choose */
	public int protocolVersion;
	public int pageSize;
	public int resultQueueSize;
	public boolean useSsl;
	public boolean queryPassthrough;
	public boolean useInsertSelectSyntax;
	public String logfile;
	public ProviderLogger logger;
	public String describeCommand;
	public boolean detectView;
	public boolean enablePrimaryKeys;
	public int maxSqlLength;
	/** milliseconds */
	public int asyncQueryTimeout;
	public boolean supportNativeDataType;
	public boolean useSsh;
	public String sshAuthMode;
	public String sshUser;
	public String sshPassword;
	public String sshServer;
	/**
	 * Held as text, unlike the integer port.
	 */
	public String sshPort;
	public String sshServerFingerprint;
	public String sshClientCert;
	public String sshClientCertType;
	public String sshClientCertSubject;
	public String sshClientCertPassword;
	/** Provider whose metadata MetadataSource reads */
	public DataProvider provider;
}
