package MelriRo;

/**
 * Copy of a list of columns, kept in a cache; readers get their own copy of the list.
 */
class ColumnSnapshot {

	private final ColumnInfo[] columns;

	public ColumnSnapshot(ColumnInfo[] columns) {
		this.columns = columns.clone();
	}

	public ColumnInfo[] getColumns() {
		return columns.clone();
	}
}
