package MelriRo;

/**
 * Provider context that also answers the result sets: settings, type sizes and the logger.
 */
public class MetadataContext extends ProviderContext {

	private TypeMapper typeMapper = new TypeMapper();
	/** the session metadata calls go through */
	HiveConnection connection;

	public MetadataContext(ConnectionConfig config, HiveConnection connection) {
		super(config);
		this.connection = connection;
	}

	public TypeMapper getTypeMapper() {
		return typeMapper;
	}

	public String getProperty(String name) {
		return config.getProperty(name);
	}

	public boolean getBoolean(Object setting, boolean defaultValue) {
		return BoolParser.parseBoolean(getProperty(setting.toString()), defaultValue);
	}

	/** Result columns named "table.column" by the server are reported as "column". */
	public boolean useShortColumnNames() {
		return getBoolean("UseShortColumnNames", true);
	}

	public ProviderLogger getLogger() {
		return config.getLogger();
	}
}
