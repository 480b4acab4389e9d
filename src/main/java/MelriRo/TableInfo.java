/*
 * Holds a table's or view's catalog, schema, name, type, label, description, read-only flag and
 * columns, all set by the constructor; only schema, name and type have getters.
 */
package MelriRo;

/**
 * A table or view.
 */
public class TableInfo {

	private String catalog;
	private String schema;
	private String name;
	/** "TABLE" or "VIEW" */
	private String type;
	private String label;
	private String description;
	private boolean readOnly;
	private ColumnInfo[] columns;

	public TableInfo(String catalog, String schema, String name, String type, String label,
			String description, boolean readOnly, ColumnInfo[] columns) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.label = label;
		this.description = description;
		this.readOnly = readOnly;
		this.columns = columns;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
