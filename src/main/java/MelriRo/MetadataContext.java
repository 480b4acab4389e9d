package MelriRo;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Provider context that also answers the result sets: settings, type sizes and the logger.
 */
public class MetadataContext extends ProviderContext {

	/**
	 * One mapper per context, shared by everything built from it.
	 */
	private TypeMapper typeMapper = new TypeMapper();

	public MetadataContext(ConnectionConfig config) {
		super(config);
	}

	public TypeMapper getTypeMapper() {
		return typeMapper;
	}

	public String getProperty(String name) {
		return config.getProperty(name);
	}

	/**
	 * The setting may be any object whose toString() is the property name; an unset value gives
	 * the default.
	 */
	public boolean getBoolean(Object setting, boolean defaultValue) {
		return DriverUtil.parseBoolean(getProperty(setting.toString()), defaultValue);
	}

	/** Result columns named "table.column" by the server are reported as "column". */
	public boolean useShortColumnNames() {
		return getBoolean("UseShortColumnNames", true);
	}

	public ProviderLogger getLogger() {
		return config.getLogger();
	}

	/** The columns of the statement's table, under the table's name. */
	public Hashtable<String, ColumnList> getColumnsByTable(SqlStatement statement) throws Exception {
		// Empty when the statement has no table, otherwise it holds exactly one entry.
		Hashtable<String, ColumnList> tables = new Hashtable<String, ColumnList>();
		TableReference table = statement.getTable();
		if (table != null) {
			ColumnList columns = new ColumnList();
			columns.addAll(Arrays.asList(ProviderHelper.getColumns(config, table.getCatalog(), table.getSchema(), table.getName())));
			// Keyed by the bare table name; catalog and schema are not part of the key.
			tables.put(table.getName(), columns);
		}
		return tables;
	}
}
