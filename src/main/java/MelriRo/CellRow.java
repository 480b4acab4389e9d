package MelriRo;

import java.util.ArrayList;

/**
 * A row holding its cells in a list; a cell appended from elsewhere is copied to the next position.
 */
public class CellRow extends ArrayList<Cell> implements Row {

	public CellRow(int size) {
		super(size);
	}

	@Override
	public void append(Cell cell) {
		add((cell.getPosition() == size()) ? cell : new Cell(cell.getValue(), cell.getTypeCode(), size()));
	}

	@Override
	public Cell getCell(int index) {
		return get(index);
	}
}
