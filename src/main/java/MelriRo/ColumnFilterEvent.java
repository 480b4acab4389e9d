package MelriRo;

/**
 * Columns passed through a column filter.
 */
class ColumnFilterEvent {

	public ColumnInfo[] sourceColumns;
	public ColumnInfo[] targetColumns;

	public ColumnFilterEvent(ColumnInfo[] sourceColumns) {
		this.sourceColumns = sourceColumns;
	}
}
