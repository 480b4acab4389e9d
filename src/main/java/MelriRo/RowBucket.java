package MelriRo;

/**
 * Key cells of an index entry and the rows sharing that key, walked with rewind/next.
 */
public interface RowBucket {

	void addRow(Row row);

	void rewind();

	/** Gets the next row of the bucket, or null after the last one. */
	Row next();

	Cell getCell(int index);

	int size();

	void clear();
}
