package MelriRo;

/**
 * A column of a table (by the table's alias) in a join condition; an operand without a column is a literal.
 */
class ColumnRef {

	private final String tableAlias;
	private final ColumnInfo column;

	public ColumnRef(String tableAlias, ColumnInfo column) {
		this.tableAlias = tableAlias;
		this.column = column;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public ColumnInfo getColumn() {
		return column;
	}

	public boolean isLiteral() {
		return column == null;
	}

	/** Compares by table alias, then column name, ignoring case. */
	public int compare(ColumnRef other) {
		final int c = TextBuffer.compareIgnoreCase(tableAlias, other.tableAlias);
		return (c != 0) ? c : TextBuffer.compareIgnoreCase(name(), other.name());
	}

	private String name() {
		return isLiteral() ? null : column.getName();
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof ColumnRef) && !isLiteral() && (compare((ColumnRef) other) == 0);
	}

	@Override
	public int hashCode() {
		return (String.valueOf(tableAlias) + "." + name()).toLowerCase().hashCode();
	}
}
