package MelriRo;

/**
 * Index of rows: rows are inserted, then a seek to a row selects the rows matching it,
 * which fetch returns one by one.
 */
public interface RowIndex {

	void insert(Row row) throws Exception;

	void seek(Row row) throws Exception;

	Row fetch();

	void reset();

	int rowCount();
}
