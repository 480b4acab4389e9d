/*
 * Configures and launches a remoting server from three layers of settings: hard-coded defaults, an
 * INI config file, and command-line options parsed with Apache Commons CLI, later layers
 * overriding earlier ones for most values. startServer sets the logging properties and opens the
 * log before registering SSL, users, databases and ACL entries, then requires a non-empty default
 * connection string and tests a connection. Only after that does it set port, limits and timeouts
 * and call start. createHelpOptions defines the option set that parseArguments parses and that
 * help output prints, and any failure inside startServer stops the server and rethrows a generic
 * startup error.
 */
package MelriRo;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * The RemotingDaemonMain class configures and starts a remoting
 * connectivity server (MYSQL or TDS protocol). Configuration data can be passed
 * via a configuration file or through the command line arguments.
 * Parse the arguments with RemotingDaemonMain.parseArguments and start the server
 * with RemotingDaemonMain.startServer.
 */
public class RemotingDaemonMain {

	/**
	 * Option names serve three purposes: building the Options set, querying the parsed
	 * CommandLine, and acting as keys inside the config file sections. Options defined without a
	 * short name, such as session-timeout and client-timeout, are queried by their long name.
	 */
	public static String CONNECTION_SHORT_OPTION = "c";
	public static String CONNECTION_OPTION = "connection";
	public static String DATABASE_SHORT_OPTION = "d";
	public static String DATABASE_OPTION = "database";
	public static String CONFIG_FILE_SHORT_OPTION = "f";
	public static String CONFIG_FILE_OPTION = "config-file";
	public static String LOGFILE_SHORT_OPTION = "g";
	public static String LOGFILE_OPTION = "logfile";
	public static String LOG_FORMAT_OPTION = "logformat";
	public static String LOG_FORMAT_SHORT_OPTION = "F";
	/**
	 * Read only from the config file; no command-line option is defined for it.
	 */
	public static String LOG_ROTATION_SCHEME_OPTION = "logrotationscheme";
	public static String HELP_SHORT_OPTION = "h";
	public static String HELP_OPTION = "help";
	public static String LICENSE_SHORT_OPTION = "l";
	public static String LICENSE_OPTION = "license";
	public static String MAX_CONNECTIONS_SHORT_OPTION = "m";
	public static String MAX_CONNECTIONS_OPTION = "max-connections";
	public static String NODEID_SHORT_OPTION = "n";
	public static String NODEID_OPTION = "nodeid";
	public static String BUILD_SHORT_OPTION = "b";
	public static String BUILD_OPTION = "build";
	public static String PORT_SHORT_OPTION = "P";
	public static String PORT_OPTION = "port";
	public static String PASSWORD_SHORT_OPTION = "p";
	public static String PASSWORD_OPTION = "password";
	public static String SESSION_TIMEOUT_OPTION = "session-timeout";
	public static String CLIENT_TIMEOUT_OPTION = "client-timeout";
	public static String PROTOCOL_SHORT_OPTION = "t";
	public static String PROTOCOL_OPTION = "protocol";
	public static String TEST_OPTION = "test";
	public static String USER_SHORT_OPTION = "u";
	public static String USER_OPTION = "user";
	public static String VERBOSITY_SHORT_OPTION = "v";
	public static String VERBOSITY_OPTION = "verbosity";
	public static String VERSION_OPTION = "version";
	/**
	 * Protocol values are compared ignoring case; only PROTOCOL_TDS selects the tdsd section and
	 * the TDS config section, and any other value uses the mysqld section.
	 */
	public static String PROTOCOL_TDS = "TDS";
	public static String PROTOCOL_MYSQL = "MYSQL";
	public static String SSL_CERT_OPTION = "ssl-cert";
	public static String SSL_SUBJECT_OPTION = "ssl-subject";
	public static String SSL_PASSWORD_OPTION = "ssl-password";
	public static String INSTALL_SERVICE_OPTION = "install-service";
	public static String UNINSTALL_SERVICE_OPTION = "uninstall-service";
	public static String RUN_AS_SERVICE_OPTION = "runAsAService";
	
	/**
	 * INI section names. The users, databases, acl and variable sections are read as key/value
	 * lists, while mysqld and tdsd hold single settings.
	 */
	public static String MYSQLD_SECTION = "mysqld";
	public static String TDSD_SECTION = "tdsd";
	public static String USERS_SECTION = "users";
	public static String COMMON_SECTION = "common";
	public static String DATABASES_SECTION = "databases";
	public static String ACL_SECTION = "acl";
	public static String MYSQL_VARS_SECTION = "mysql_vars";
	public static String CONFIG_SECTION = "config";
	/**
	 * Used when -f is absent; if this file does not exist the config step is skipped without
	 * error, leaving only defaults and command-line values.
	 */
	public static String DEFAULT_CONFIG_FILE = "CData.JDBC.ApacheHive.Remoting.ini";
	
	/**
	 * Any exception from parsing or startup, including the generic startup error that startServer
	 * throws, is printed to stderr and ends the JVM with exit status 1.
	 */
	public static void main(String[] args) {
		try {
			startServer(new PlainRemotingServer(), parseArguments(args), "ApacheHive");
		} catch (Exception ex) {
			System.err.println(DriverUtil.getErrorMessage(ex));
			System.exit(1);
		}
	}
	
	/**
	 * Registers an option that takes no value, such as -h or --build.
	 */
	static void addOption(Options opts, String name, String shortName, String description) {
		addOptionDetailed(opts, name, shortName, description, false, false, null);
	}
	
	/**
	 * The required flag is forwarded as requiresArg, so passing true makes the option take a
	 * mandatory value; it does not make the option itself mandatory.
	 */
	static void addFlagOption(Options opts, String name, String shortName, String description, boolean required) {
		addOptionDetailed(opts, name, shortName, description, required, false, null);
	}
	
	/**
	 * Registers a long-only option whose value may be omitted; defaultValue only appears as the
	 * argument name in help and is not applied when the value is missing.
	 */
	static void addArgOption(Options opts, String name, String shortName, String description, String defaultValue) {
		addOptionDetailed(opts, name, shortName, description, true, true, defaultValue);
	}
	
	/**
	 * Builds one of three option shapes: no value; a mandatory value with short and long names; or
	 * an optional value with a long name only. OptionBuilder keeps static state, so each chain
	 * must end with create before the next builder call.
	 */
	static void addOptionDetailed(Options opts, String name, String shortName, String description, boolean requiresArg, boolean valueOptional, String defaultValue) {
		
		if(requiresArg) {
			if(valueOptional) {
				// The short name is not used for this kind of option.
				opts.addOption(OptionBuilder.withLongOpt(name).hasArg().withArgName(defaultValue).hasOptionalArg().withDescription(description).create());
			} else {
				// The long name doubles as the argument placeholder shown in help output.
				opts.addOption(OptionBuilder.withLongOpt(name).hasArg().withArgName(name).withDescription(description).create(shortName));
			}
		} else {
			opts.addOption(OptionBuilder.withLongOpt(name).withDescription(description).create(shortName));
		}
		
	}
	
	/**
	 * Starts a connectivity server based on the RemotingServer interface.
	 * 
	 * @param server a valid RemotingServer interface.
	 * @param cl The command line reader used to find and parse the commandline arguments.
	 * @param serverName the name passed to the server and used in the help and startup messages.
	 * @exception Exception if the server cannot be started.
	 */
	public static void startServer(RemotingServer server, CommandLine cl, String serverName) throws Exception {
		
		server.setName(serverName);
		
		// Built before the try because both the -h branch and the failure handler print these
		// options.
		Options helpOpts = RemotingDaemonMain.createHelpOptions();
		HelpFormatter formatter = new HelpFormatter();
		
		try {
			
			// if the commandline help option (-h) is set, display the help documentation.
			if(cl.hasOption(HELP_SHORT_OPTION)) {
				
				formatter.printHelp(serverName, helpOpts);
				
			} else {
				
				// These defaults apply when neither the config file nor the command line supplies
				// a value, and they match the help text, e.g. port 3306 and 25 connections.
				String userName = "";
				String password = "";
				int port = 3306;
				int maxConnections = 25;
				int sessionTimeout = 20;
				int clientTimeout = 7200;
				String protocol = PROTOCOL_MYSQL;
				String connectionString = null;
				String databaseName = "";
				int verbosity = 1;
				int logFormat = 2;
				String logFile = null;
				String configFileName = DEFAULT_CONFIG_FILE;
				IniFile config = null;
				// Maps each database name, trimmed and upper-cased, to its normalized connection
				// string, so lookups such as --test ignore case.
				Hashtable connectionStrings = new Hashtable();
				Vector databaseNames = null;
				Vector userNames = null;
				Vector groupNames = null;
				// Maps each acl group key to the array produced by splitting its value on commas.
				Hashtable groupToUsersMapping = new Hashtable();
				String sslCert = "";
				String sslSubject = "";
				String sslPassword = "";
				
				
				// The protocol is needed to determine which section in the config file to use.
				if(cl.hasOption(PROTOCOL_SHORT_OPTION)) {
					protocol = cl.getOptionValue(PROTOCOL_SHORT_OPTION);
				}
				
				server.setProtocol(protocol);
				
				if(cl.hasOption(CONFIG_FILE_SHORT_OPTION)) {
					configFileName = cl.getOptionValue(CONFIG_FILE_SHORT_OPTION);
				}
					
				// Defaults are applied after the protocol is set and reapplied if the config file
				// changes the protocol, so they always follow the final protocol before any file
				// values are read.
				server.setProtocolDefaults();
				
				// The config file is read only if the name is non-empty and the file exists;
				// otherwise config stays null and every config-dependent branch below is skipped.
				if(!DriverUtil.isEmpty(configFileName) && DriverUtil.fileExists(configFileName)) {
					
					config = IniFile.load(configFileName);
					
					if(config != null) {
						
						if(config.hasSection(COMMON_SECTION)) {
							String protocolFromConfig = config.getValue(COMMON_SECTION, PROTOCOL_OPTION);
							
							// A protocol in the common section overrides one given with -t because
							// it is read later, e.g. -t TDS with common protocol=MYSQL ends up
							// reading the mysqld section.
							if(!DriverUtil.isEmpty(protocolFromConfig)) {
								protocol = protocolFromConfig;
								server.setProtocol(protocol);
								server.setProtocolDefaults();
							}
						}

						String protocolSection = MYSQLD_SECTION;
						
						if(protocol != null && protocol.equalsIgnoreCase(PROTOCOL_TDS)) {
							protocolSection = TDSD_SECTION;
						}
						
						
						if(config.hasSection(protocolSection)) {
							String portString;
							portString = config.getValue(protocolSection, PORT_OPTION);
							if(!DriverUtil.isEmpty(portString)) {
								// Integer.parseInt throws NumberFormatException on non-numeric
								// text such as port=abc; the exception reaches the outer catch and
								// aborts startup. The same applies to every numeric key below.
								port = Integer.parseInt(config.getValue(protocolSection, PORT_OPTION));
							}
								
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, MAX_CONNECTIONS_OPTION))) {
								maxConnections = Integer.parseInt(config.getValue(protocolSection, MAX_CONNECTIONS_OPTION));
							}
								
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, SESSION_TIMEOUT_OPTION))) {
								sessionTimeout = Integer.parseInt(config.getValue(protocolSection, SESSION_TIMEOUT_OPTION));
							}

							if(!DriverUtil.isEmpty(config.getValue(protocolSection, CLIENT_TIMEOUT_OPTION))) {
								clientTimeout = Integer.parseInt(config.getValue(protocolSection, CLIENT_TIMEOUT_OPTION));
							}
							
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, VERBOSITY_OPTION))) {
								verbosity = Integer.parseInt(config.getValue(protocolSection, VERBOSITY_OPTION));
							}
							
							// Unlike the other keys, the log file is copied without an emptiness
							// check, so whatever getValue returns replaces the null default.
							logFile = config.getValue(protocolSection, LOGFILE_OPTION);
							
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, SSL_CERT_OPTION))) {
								sslCert = config.getValue(protocolSection, SSL_CERT_OPTION);
							}
							
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, SSL_SUBJECT_OPTION))) {
								sslSubject = config.getValue(protocolSection, SSL_SUBJECT_OPTION);
							}
							
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, SSL_PASSWORD_OPTION))) {
								sslPassword = config.getValue(protocolSection, SSL_PASSWORD_OPTION);
							}
							
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, LOG_FORMAT_OPTION))) {
								// Out-of-range values are reduced by normalizeLogLevel, e.g. 9
								// becomes 1.
								logFormat = RemotingDaemonMain.normalizeLogLevel(Integer.parseInt(config.getValue(protocolSection, RemotingDaemonMain.LOG_FORMAT_OPTION)));
							}
							
							// Both logformat and logrotationscheme set the same logFormat value;
							// when both keys are present the rotation scheme wins because it is
							// read second.
							if(!DriverUtil.isEmpty(config.getValue(protocolSection, LOG_ROTATION_SCHEME_OPTION))) {
								logFormat = RemotingDaemonMain.normalizeLogLevel(Integer.parseInt(config.getValue(protocolSection, RemotingDaemonMain.LOG_ROTATION_SCHEME_OPTION)));
							}							
						}
							
						if(config.hasSection(USERS_SECTION)) {
							// Only the key names are kept here; each user's password is read later
							// as the value of that key.
							userNames = config.getKeys(USERS_SECTION);
						}
						
						if(config.hasSection(DATABASES_SECTION)) {
							databaseNames = config.getKeys(DATABASES_SECTION);
						}
							
						if(config.hasSection(ACL_SECTION)) {
							groupNames = config.getKeys(ACL_SECTION);
							
							for(String groupName : (Vector<String>)groupNames) {
								
								// Each group's value is split on commas, e.g. g1=u1,u2 maps g1 to
								// {u1, u2}; names are trimmed later when ACL entries are added.
								groupToUsersMapping.put(groupName, 
										DriverUtil.split(config.getValue(ACL_SECTION, groupName), ","));
							
							}
						}

						if(config.hasSection(MYSQL_VARS_SECTION)) {
							Vector mysqlvars = config.getKeys(MYSQL_VARS_SECTION);
							
							if(mysqlvars != null) {
								for(String varname : (Vector<String>)mysqlvars) {
									String value = config.getValue(MYSQL_VARS_SECTION, varname);
									// Every mysql_vars pair becomes a server property with key and
									// value trimmed, whatever the protocol.
									server.setProperty(varname.trim(), value.trim());
								}
							}
						}
							
						// The config section is applied only for the TDS protocol, and its pairs
						// become server properties in the same way.
						if(protocol.equalsIgnoreCase(PROTOCOL_TDS)) {
							if(config.hasSection(CONFIG_SECTION)) {
								Vector tdsvars = config.getKeys(CONFIG_SECTION);
								
								if(tdsvars != null) {
									for(String varname : (Vector<String>)tdsvars) {
										String value = config.getValue(CONFIG_SECTION, varname);
										server.setProperty(varname.trim(), value.trim());
									}
								}								
							}
						}
						
					}
					
				}
							
				// Connection, database, user and password come only from the command line; the
				// config file supplies their counterparts later through the databases and users
				// sections.
				if(cl.hasOption(CONNECTION_SHORT_OPTION)) {
					connectionString = cl.getOptionValue(CONNECTION_SHORT_OPTION);
				}
				
				if(cl.hasOption(DATABASE_SHORT_OPTION)) {
					databaseName = cl.getOptionValue(DATABASE_SHORT_OPTION);
				}
				
				if(cl.hasOption(USER_SHORT_OPTION)) {
					userName = cl.getOptionValue(USER_SHORT_OPTION);
				}
			
				if(cl.hasOption(PASSWORD_SHORT_OPTION)) {
					password = cl.getOptionValue(PASSWORD_SHORT_OPTION);
				}
				
				// The following settings are read from the commandline last as they take the
				// highest priority.
				if(cl.hasOption(PORT_SHORT_OPTION)) {
					// For example, -P 4000 replaces port=5000 read from the file.
					port = Integer.parseInt(cl.getOptionValue(PORT_SHORT_OPTION));
				}
				
				if(cl.hasOption(MAX_CONNECTIONS_SHORT_OPTION)) {
					maxConnections = Integer.parseInt(cl.getOptionValue(MAX_CONNECTIONS_SHORT_OPTION));
				}

				if(cl.hasOption(SESSION_TIMEOUT_OPTION)) {
					sessionTimeout = Integer.parseInt(cl.getOptionValue(SESSION_TIMEOUT_OPTION));
				}

				if(cl.hasOption(CLIENT_TIMEOUT_OPTION)) {
					clientTimeout = Integer.parseInt(cl.getOptionValue(CLIENT_TIMEOUT_OPTION));
				}
				
				if(cl.hasOption(VERBOSITY_SHORT_OPTION)) {
					verbosity = Integer.parseInt(cl.getOptionValue(VERBOSITY_SHORT_OPTION));
				}
				
				if(cl.hasOption(LOGFILE_SHORT_OPTION)) {
					logFile = cl.getOptionValue(LOGFILE_SHORT_OPTION);
				}
				
				if(cl.hasOption(LOG_FORMAT_SHORT_OPTION)) {
					logFormat = RemotingDaemonMain.normalizeLogLevel(Integer.parseInt(cl.getOptionValue(RemotingDaemonMain.LOG_FORMAT_SHORT_OPTION)));
				}
				
				// The logging properties are set together just before openLog, so it sees the
				// final values merged from defaults, file and command line.
				server.setProperty(RemotingServer.LOG_LEVEL_PROPERTY, Integer.valueOf(verbosity));
				server.setProperty(RemotingServer.LOG_FILE_PROPERTY, logFile);
				server.setProperty(RemotingServer.LOG_FORMAT_PROPERTY, Integer.valueOf(logFormat));
				
				server.openLog();
				
				// A certificate is installed only if its path is non-empty and the file exists; a
				// missing file is skipped without error.
				if(!DriverUtil.isEmpty(sslCert) && DriverUtil.fileExists(sslCert)) {
					int certType = 6;
					
					// The type code passed to setSSLCert is 2 for a .pfx extension, compared
					// ignoring case, and 6 for any other file.
					if(DriverUtil.equalsIgnoreCase(".pfx", DriverUtil.getFileExtension(sslCert))) {
						certType = 2;
					}
					
					server.setSSLCert(certType, sslCert, sslPassword, sslSubject);
				}

				
				// Without -u, every user from the users section is added and allowed, each with
				// the password stored as its value.
				if(DriverUtil.isEmpty(userName)) {
					// Set up any common user accounts.
					
					if(config != null) {
						if(userNames != null) {
						
							for(String usr : (Vector<String>)userNames) {
								server.addUser(usr.trim(), config.getValue(USERS_SECTION, usr));
								server.allowUser(usr.trim());
							}
						
						}
					}
				} else {
					
					//
					// Set up the current user account
					//
					if(!DriverUtil.isEmpty(password)) {
						// When both -u and -p are given, the users section is ignored and only
						// this account is registered.
						server.addUser(userName.trim(), password);
						server.allowUser(userName.trim());
					} else {
						// No password was specified on the command line, so read it
						// from the config file.
						if(config != null) {
							if(userNames != null) {
							
								for(String usr : (Vector<String>)userNames) {
									// With -u but no -p, the name is matched ignoring case against
									// the trimmed config keys; if nothing matches, no user is
									// added at all.
									if(DriverUtil.equalsIgnoreCase(usr.trim(), userName.trim())) {
										server.addUser(usr.trim(), config.getValue(USERS_SECTION, usr));
										server.allowUser(usr.trim());
									}
								}
							
							}
						}
					}
					
				}
				
				// Without -d, every database in the databases section is registered.
				if(DriverUtil.isEmpty(databaseName)) {
					// Set up any common databases
					if (config != null) {
						if(databaseNames != null) {
							
							boolean commandLine = false;
							
							// When -c is given, each configured database name is registered with
							// that same command-line connection string instead of its own.
							if (! DriverUtil.isEmpty(connectionString)) {
								commandLine = true;
							}
							
							
							String connStr = null;
							
							for(String db : (Vector<String>)databaseNames) {
								if (commandLine) {
									connStr = connectionString;
								} else {
									connStr = config.getValue(DATABASES_SECTION, db);
								}
								
								// Each string is normalized before registration and stored trimmed
								// under the upper-cased trimmed name, e.g. ' Sales ' is registered
								// as Sales and keyed as SALES.
								String connectString = ConnectionStrings.normalize(connStr);
								server.addDatabase(db.trim(), connectString.trim());
								connectionStrings.put(db.trim().toUpperCase(), connectString.trim());

							} // databases loop
							
							// Without -c, the default connection string becomes that of the first
							// key returned for the databases section; with -c it stays the
							// command-line value.
							if (! commandLine ) {
								if(databaseNames != null && databaseNames.size() > 0) {
									connectionString = (String)connectionStrings.get(((String)databaseNames.get(0)).trim().toUpperCase());
								}
							}
							
						
						}
					}
				} else {
					//
					// Set up the current database
					//
					if(!DriverUtil.isEmpty(connectionString)) {
					
						// With both -d and -c, the command-line string is used directly and the
						// databases section is not consulted.
						connectionString = ConnectionStrings.normalize(connectionString);
						server.addDatabase(databaseName.trim(), connectionString.trim());
		
						
					} else {
						// The database was set on the command line, but there is
						// no connection string yet.
						
						if (config != null) {
							if(databaseNames != null) {
								
								for(String database : (Vector<String>)databaseNames) {
									String connStr = config.getValue(DATABASES_SECTION, database);
									// Names are compared ignoring case and the config spelling is
									// registered, e.g. -d sales with key Sales registers Sales; if
									// no key matches, connectionString stays unset and the empty
									// check below aborts startup.
									if (DriverUtil.equalsIgnoreCase(database.trim(), databaseName.trim())) {
										connectionString = ConnectionStrings.normalize(connStr);
										server.addDatabase(database.trim(), connectionString.trim());
									}
	
								} // databases loop
								
								
							
							}
						}
					}
					
					// Stored under the -d name, trimmed and upper-cased, so --test resolves it the
					// same way; skipped when no string was found.
					if(!DriverUtil.isEmpty(connectionString)) connectionStrings.put(databaseName.trim().toUpperCase(), connectionString.trim());
				}
				
				if(connectionStrings.size() > 0 ) {
					Iterator connIter = connectionStrings.values().iterator();
					while(connIter.hasNext()) {
						String connStr = (String)connIter.next();
						Hashtable connProps = ConnectionStrings.parse(connStr);
						
						// Values are scanned in Hashtable order, which is unspecified, and each
						// string is parsed to look for the validate-cache-URL property, matching
						// the key without regard to case.
						String propertyValue = RemotingDaemonMain.findMatchingValue(connProps, RemotingServer.VALIDATE_CACHE_URL_PROPERTY);
						if(propertyValue != null) {
							server.setProperty(RemotingServer.VALIDATE_CACHE_URL_PROPERTY, propertyValue);
							// Only the first match is copied to the server; strings that have not
							// been scanned yet are never parsed.
							break;
						}
					}
				}
				
				
				// An acl section takes precedence: each listed user is granted to its group key,
				// both trimmed, and no database/user pairs are generated.
				if(null != groupNames) { 
		
					String[] users = null;
				
					for(String group : (Vector<String>)groupNames) {
						users = (String[])groupToUsersMapping.get(group);
						
						if(users != null) {
							for(String user : users) {
								server.addAclEntry(group.trim(), user.trim());
								
							}
						}
					}
				
				} else {
					
					// Without an acl section but with both users and databases configured, every
					// database is paired with every user, e.g. 2 databases and 3 users give 6
					// entries.
					if(databaseNames != null && userNames != null) {
							if (databaseNames != null && userNames != null) {
								
								Iterator db = databaseNames.iterator();
								Iterator usr = userNames.iterator();
								
								while(db.hasNext()) {
									String dbx = (String)db.next();
									while(usr.hasNext()) {
										server.addAclEntry(dbx.trim(), ((String)usr.next()).trim());
									}
									// The inner loop exhausts the user iterator, so it is
									// recreated for each database; without this only the first
									// database would get entries.
									usr = userNames.iterator();
								}
							}
					} else {
						// Otherwise a single entry pairs the -d and -u values, either of which may
						// be an empty string if it was not given.
						server.addAclEntry(databaseName.trim(), userName.trim());
					}
					
				}
				
				
				// An IOException while writing the start message is reported through the server
				// log instead of aborting startup.
				try {
					DriverUtil.appendToLog(Messages.format("{0} remoting server is starting.", new Object[] { serverName }), LogFiles.getPath(logFile, logFormat));
				} catch (IOException ex) {
					server.logError(Messages.format("The remoting server can't write to the log file at '{0}'. Error: {1}.", new Object[]{ LogFiles.getPath(logFile, logFormat), ex.getMessage()}));
				}
				
				
				// This is reached with an empty value when neither -c nor the config supplied a
				// string for the chosen database, and the exception goes to the outer catch.
				if(DriverUtil.isEmpty(connectionString)) {
					throw Messages.createException("", "The connection string cannot be empty.", new Object[0]);
				}
	
				
				// Connection strings are written to the log only after passing through
				// maskSecrets.
				if(!DriverUtil.isEmpty(databaseName)) {
					server.logInfo(Messages.format("The database [{0}] connection string is {1}.", new Object[] {
							databaseName, DriverUtil.maskSecrets(connectionString) }));
				} else {
					// if no database is specified in the command line, then all the 
					// databases allowed to connect with this service are loaded in
					// from the config file.
					if (databaseNames != null) {
						// Each configured database is logged with the string stored under its
						// upper-cased trimmed name.
						for (String database : (Vector<String>)databaseNames) {
							String databaseConnectionString = (String)connectionStrings
									.get(database.trim().toUpperCase());
							server.logInfo(Messages.format("The database [{0}] connection string is {1}.", new Object[] {
									database, DriverUtil.maskSecrets(databaseConnectionString) }));
						}
					}
				}
				
				
				if(cl.hasOption(TEST_OPTION)) {
					String connTestStr = cl.getOptionValue(TEST_OPTION);
					// --test may carry a database name, which is looked up through its upper-cased
					// key; an absent or unknown name falls back to the default connection string.
					if (! DriverUtil.isEmpty(connTestStr) && connectionStrings.containsKey(connTestStr.toUpperCase())) {
						server.testConnection((String)connectionStrings.get(connTestStr.toUpperCase()));
					} else {
						server.testConnection(connectionString);				
					}
				} else {
					server.testConnection(connectionString);
				}
				
				// This line runs only if testConnection returned normally; an exception there
				// aborts startup through the outer catch.
				server.logInfo(Messages.format("Connection test successful."));
				
				

				// Configure and start the server.
				

				server.setPort(port);
				server.setMaxConnections(maxConnections);
				// The listen backlog is set to the same number as the connection limit.
				server.setBacklog(maxConnections);

				server.setSessionTimeout(sessionTimeout);

				// A client timeout of 0 or less is not passed on, so the server keeps its own
				// setting.
				if(clientTimeout > 0) {
					server.setClientTimeout(clientTimeout);
				}
				
				// Port, limits and timeouts are all applied before start is called.
				server.start();
					
				server.logInfo(Messages.format("{0} running on port {1}.", new Object[] {
					server.getServerName(), "" + port }));
					
				
			}
			
			
		} catch (Exception ex) {
			// On any failure the error is logged and usage is printed; then the server is stopped
			// and any exception thrown by stop is ignored.
			server.logError(Messages.format("Error: {0}", new Object[] { DriverUtil.getErrorMessage(ex) }));
			formatter.printHelp(serverName, helpOpts);
			
			if(server != null) {
				try {
					server.stop();
				} catch (Exception x) {
					
				}
			}
			
			// The original exception appears only in the log line above; callers receive this
			// generic startup error instead.
			throw Messages.createException("RemotingException", "The remoting daemon cannot be started.", new Object[0]);
		}
	
	}

	/**
	 * Creates a list of command line options that can be passed to
	 * the remoting server.
	 * 
	 * @return the available options.
	 */
	public static Options createHelpOptions() {
		
		// The same option set drives both parsing and help output, so an option must be added here
		// to be accepted on the command line.
		Options helpOpts = new Options();
		
		RemotingDaemonMain.addOption(helpOpts, RemotingDaemonMain.HELP_OPTION, RemotingDaemonMain.HELP_SHORT_OPTION,
				Messages.format("Display this help and exit."));
		
		// Here true means the option takes a value (see addFlagOption), not that it is mandatory.
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.DATABASE_OPTION, RemotingDaemonMain.DATABASE_SHORT_OPTION,
				Messages.format("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.USER_OPTION, RemotingDaemonMain.USER_SHORT_OPTION,
				Messages.format("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.PASSWORD_OPTION, RemotingDaemonMain.PASSWORD_SHORT_OPTION,
				Messages.format("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.CONNECTION_OPTION, RemotingDaemonMain.CONNECTION_SHORT_OPTION,
				Messages.format("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.PORT_OPTION, RemotingDaemonMain.PORT_SHORT_OPTION,
				Messages.format("The port number to use to listen for TCP/IP connections. The default is 3306."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.MAX_CONNECTIONS_OPTION, RemotingDaemonMain.MAX_CONNECTIONS_SHORT_OPTION,
				Messages.format("The maximum number of allowed TCP/IP connections. The default value is 25 connections."), true);
		
		// No short name is given, so startServer queries this option by its long name.
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.SESSION_TIMEOUT_OPTION, null,
				Messages.format("The session timeout time in seconds. The default is 20."), true);

		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.CLIENT_TIMEOUT_OPTION, null,
				Messages.format("The client inactivity timeout time in seconds. The default is 7200."), true);

		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.CONFIG_FILE_OPTION, RemotingDaemonMain.CONFIG_FILE_SHORT_OPTION,
				Messages.format("The path of the configuration file for the daemon."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.PROTOCOL_OPTION, RemotingDaemonMain.PROTOCOL_SHORT_OPTION,
				Messages.format("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.LOGFILE_OPTION, RemotingDaemonMain.LOGFILE_SHORT_OPTION,
				Messages.format("The path of the logfile."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.LOG_FORMAT_OPTION, RemotingDaemonMain.LOG_FORMAT_SHORT_OPTION,
				Messages.format("The log rotation scheme: 0 (none), 1 (daily), 2 (weekly) or 3 (monthly). The default is 2."), true);
		
		RemotingDaemonMain.addFlagOption(helpOpts, RemotingDaemonMain.VERBOSITY_OPTION, RemotingDaemonMain.VERBOSITY_SHORT_OPTION,
				Messages.format("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1."), true);
		
		// Long-only option with an optional value; 'Database' is only the help placeholder and the
		// empty short name is not used.
		RemotingDaemonMain.addArgOption(helpOpts, RemotingDaemonMain.TEST_OPTION, "",
				Messages.format("The database to test the connection with. If this property is not specified, the default database is used."), "Database");
		
		RemotingDaemonMain.addOption(helpOpts, RemotingDaemonMain.NODEID_OPTION, RemotingDaemonMain.NODEID_SHORT_OPTION,
				Messages.format("Displays the NodeId of this machine."));

		RemotingDaemonMain.addOption(helpOpts, RemotingDaemonMain.BUILD_OPTION, RemotingDaemonMain.BUILD_SHORT_OPTION,
				Messages.format("Displays the build number of this JDBC driver."));
		
		RemotingDaemonMain.addOption(helpOpts, RemotingDaemonMain.LICENSE_OPTION, RemotingDaemonMain.LICENSE_SHORT_OPTION,
				Messages.format("Installs the license on this machine. This option will prompt you for the type of license and other details."));
		
		RemotingDaemonMain.addOption(helpOpts, RemotingDaemonMain.VERSION_OPTION, null,
				Messages.format("Displays the version of the driver."));
		
		return helpOpts;
		
	}
	
	/**
	 * Parses command line arguments based on the available remoting data service options.
	 * 
	 * @param args the arguments to parse.
	 * @return the parsed command line.
	 * @throws Exception if the arguments cannot be parsed.
	 */
	public static CommandLine parseArguments(String[] args) throws Exception {
		
		// BasicParser throws for any option not defined by createHelpOptions, and main reports
		// that error and exits.
		BasicParser cp = new BasicParser();
		Options helpOpts = RemotingDaemonMain.createHelpOptions();
		
		// Options that can be specified on the command line.
		return cp.parse(helpOpts, args);
		
	}

	/**
	 * Keeps 0 through 3 unchanged and maps anything else to 1, e.g. 3 stays 3 while 7 or -1 become
	 * 1; it is applied to the log format value, not to verbosity.
	 */
	private static int normalizeLogLevel(int logLevel) {
		
		switch (logLevel) {
			case 0:
			case 1:
			case 2:
			case 3:
				return logLevel;
			default:
				return 1;
		}
		
	}

	/**
	 * Returns the value of the first key equal to the given name ignoring case, e.g. key Foo
	 * matches FOO. It returns null when the table is null, empty or has no match, and when two
	 * keys differ only in case the Hashtable order decides which one is used.
	 */
	private static String findMatchingValue(Hashtable<String, String> bag, String value) {
		
		if(bag != null && bag.size() > 0) {
			Iterator iter = bag.keySet().iterator();
			while(iter.hasNext()) {
				String key = (String)iter.next();
				if(DriverUtil.equalsIgnoreCase(key, value)) {
					
					return (String)bag.get(key);
					
				}
			}
		}
		
		return null;
	
	}

}
