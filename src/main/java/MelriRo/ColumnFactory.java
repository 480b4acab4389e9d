package MelriRo;

/**
 * Creates columns.
 */
class ColumnFactory {

	/**
	 * Creates a copy of a column under other names.
	 * @param alias Label of the new column
	 * @param col Column to copy
	 */
	public static ColumnInfo create(String catalog, String schema, String table, String name, String alias, ColumnInfo col) {
		return new ColumnInfo(col.index, catalog, schema, table, col.tableAlias, name, alias, col.sqlType, col.length, col.precision, col.scale,
				false, false, false, col.nullable, false, col.primaryKey, false, col.remarks, col.foreignKey, col.properties);
	}
}
