package MelriRo;

/**
 * One column of a table's index (Hive reports its primary key as the index "PRIMARY KEY" name).
 */
public class IndexInfo {

	private String catalog;
	private String schema;
	private String table;
	private String name;
	private String columnName;
	/** 1-based position of the column in the index */
	private int position;
	private boolean primaryKey;

	public IndexInfo(String catalog, String schema, String table, String name, String columnName,
			int position, boolean primaryKey) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.name = name;
		this.columnName = columnName;
		this.position = position;
		this.primaryKey = primaryKey;
	}

	public String getColumnName() {
		return columnName;
	}
}
