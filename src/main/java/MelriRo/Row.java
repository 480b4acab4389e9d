package MelriRo;

/**
 * A row of cells.
 */
public interface Row {

	void append(Cell cell);

	Cell getCell(int index);
}
