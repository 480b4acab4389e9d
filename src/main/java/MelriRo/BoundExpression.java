package MelriRo;

/**
 * One side of a join condition: a column of the rows (with its SQL expression) or a constant.
 */
public class BoundExpression {

	private final int columnIndex;
	private final Cell constant;
	private final SqlExpression expression;

	/**
	 * Constructor
	 * @param columnIndex Index of the column in the rows, -1 for a constant
	 * @param constant Constant value, null for a column
	 * @param expression SQL expression of the column
	 */
	public BoundExpression(int columnIndex, Cell constant, SqlExpression expression) {
		this.columnIndex = columnIndex;
		this.constant = constant;
		this.expression = expression;
	}

	public boolean isConstant() {
		return constant != null;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public SqlExpression getExpression() {
		return expression;
	}

	/**
	 * Gets the cell of this expression for a row.
	 */
	public Cell evaluate(Row row) {
		return isConstant() ? constant : row.getCell(columnIndex);
	}
}
