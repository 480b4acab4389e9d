package MelriRo;

/**
 * A schema (Hive database) of a catalog.
 */
public class SchemaInfo {

	private String catalogName;
	private String schemaName;
	private String description;

	public SchemaInfo(String catalogName, String schemaName, String description) {
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.description = description;
	}

	public String getSchemaName() {
		return schemaName;
	}

	/** Columns of the values a script's model takes, null when it declares none */
	private ColumnInfo[] columns;

	public ColumnInfo[] getColumns() {
		return columns;
	}

	public void setColumns(ColumnInfo[] columns) {
		this.columns = columns;
	}
}
