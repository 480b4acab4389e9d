package MelriRo;

import java.util.Objects;

/**
 * A value in a row, with its key type code (Cells.KeyType) and its position in the row.
 * Cells are equal when their values are written the same, so keys of different types match
 * once converted to one key type.
 */
public class Cell {

	private final Object value;
	private final int typeCode;
	private final int position;

	public Cell(Object value, int typeCode, int position) {
		this.value = value;
		this.typeCode = typeCode;
		this.position = position;
	}

	public Object getValue() {
		return value;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public int getPosition() {
		return position;
	}

	private String text() {
		return (value instanceof java.math.BigDecimal) ? ((java.math.BigDecimal) value).toPlainString() : Objects.toString(value, null);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(text());
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof Cell) && Objects.equals(text(), ((Cell) other).text());
	}
}
