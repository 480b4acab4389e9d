package MelriRo;

/**
 * Rows produced by running a statement: a forward cursor over typed column values.
 */
public interface StatementOperation {

	boolean next() throws Exception;

	boolean moveTo(int row) throws Exception;

	void close() throws Exception;

	ColumnInfo[] getColumns() throws Exception;

	int getColumnCount();

	Object getValue(int column) throws Exception;

	/** The value converted to the given java.sql.Types code (-99: the column's own type). */
	default Object getValue(int column, int sqlType) throws Exception {
		return getValue(column);
	}

	default boolean previous() throws Exception {
		return false;
	}

	/** -1 when the rows can also be walked backwards, 0 when there are none. */
	default int getScrollDirection() {
		return 0;
	}

	default void setOptions(RowSetOptions options) {
	}

	default boolean hasMoreResults() throws Exception {
		return false;
	}

	/** -1: the statement returned rows. */
	default int getUpdateCount() throws Exception {
		return -1;
	}

	default void setBlobReader(BlobReader blob) {
	}

	default Object readValue(int column, int length) throws Exception {
		return getValue(column);
	}
}
