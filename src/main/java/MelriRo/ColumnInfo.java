/*
 * Holds the metadata of one column, set only by the constructors and read through getters;
 * same-package code such as ColumnFactory also reads the protected fields directly. properties may
 * be null, and every lookup into it then answers null.
 */
package MelriRo;

import java.util.Hashtable;

/**
 * Description of a table or result column: where it lives, its java.sql.Types code and size, keys and
 * extra properties (such as "displayDataType", the server's own type name).
 */
public class ColumnInfo {

	/**
	 * Position of the column as given by its creator; ColumnFactory keeps it when copying.
	 */
	protected int index;
	protected String catalog;
	protected String schema;
	protected String table;
	protected String tableAlias;
	protected String name;
	/**
	 * Display name; the shorter constructor sets it to the column name.
	 */
	protected String label;
	protected int sqlType;
	protected int length;
	/**
	 * ColumnDescriptor passes the same column size as both length and precision.
	 */
	protected int precision;
	protected int scale;
	protected boolean nullable;
	protected boolean primaryKey;
	protected String remarks;
	/** "[fk]=[catalog].[schema].[table].[column]", comma separated */
	protected String foreignKey;
	/**
	 * Raw table of extra values keyed by name; may be null.
	 */
	protected Hashtable properties;

	public ColumnInfo(int index, String catalog, String schema, String table, String tableAlias,
			String name, String label, int sqlType, int length, int precision, int scale,
			boolean autoIncrement, boolean readOnly, boolean caseSensitive, boolean nullable,
			boolean computed, boolean primaryKey, boolean generated, String remarks,
			String foreignKey, Hashtable properties) {
		this.index = index;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.tableAlias = tableAlias;
		this.name = name;
		this.label = label;
		this.sqlType = sqlType;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.primaryKey = primaryKey;
		this.remarks = remarks;
		this.foreignKey = foreignKey;
		this.properties = properties;
	}

	public ColumnInfo(int index, String catalog, String schema, String table, String name,
			int sqlType, int length, int precision, int scale, boolean autoIncrement,
			boolean readOnly, boolean caseSensitive, boolean nullable, boolean computed,
			boolean primaryKey, boolean generated, String remarks, String foreignKey,
			Hashtable properties) {
		// With no alias or label given, the table name serves as the alias and the column name as
		// the label.
		this(index, catalog, schema, table, table, name, name, sqlType, length, precision, scale,
				autoIncrement, readOnly, caseSensitive, nullable, computed, primaryKey, generated,
				remarks, foreignKey, properties);
	}

	public String getName() {
		return name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getScale() {
		return scale;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	/** The "defaultValue" property, null when the column has none. */
	public Object getDefaultValue() {
		return (properties == null) ? null : properties.get("defaultValue");
	}

	public int getIndex() {
		return index;
	}

	public String getTableName() {
		return table;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getColumnName() {
		// Same value as getName; getColumnLabel is the one that can differ.
		return name;
	}

	public String getColumnLabel() {
		return label;
	}

	/** A property such as "IsPseudoColumn", as text; null when not set. */
	public String getProperty(String name) {
		Object value = properties == null ? null : properties.get(name);
		// Values are turned to text with toString, e.g. Boolean.TRUE gives "true".
		return value == null ? null : value.toString();
	}
}
