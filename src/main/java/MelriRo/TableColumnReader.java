package MelriRo;

/**
 * Reads a table's columns one by one from a source that counts them first.
 */
public abstract class TableColumnReader {

	protected abstract int getColumnCount(TableReference table);

	protected abstract ColumnNode getColumnAt(TableReference table, int index);

	public ColumnInfo[] readColumns(TableReference table) {
		ColumnInfo[] columns = new ColumnInfo[getColumnCount(table)];
		for (int i = 0; i < columns.length; i++)
			columns[i] = getColumnAt(table, i).getColumn();
		return columns;
	}
}
