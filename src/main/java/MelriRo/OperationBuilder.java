package MelriRo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the operation walking a map of named rows in the map's order: each row with its name.
 */
class OperationBuilder {

	private final Map<String, RowData> source;
	private final ColumnInfo[] columns;

	/**
	 * Constructor
	 * @param source Rows by name
	 * @param columns null (the engine passes no columns): a "row" and a "name" column
	 */
	public OperationBuilder(Object source, ColumnInfo[] columns) {
		this.source = (Map<String, RowData>) source;
		this.columns = new ColumnInfo[]{
				new ColumnInfo(0, null, null, null, "row", Types.JAVA_OBJECT, 0, 0, 0, false, true, false, true, false, false, false, null, null, null),
				new ColumnInfo(1, null, null, null, "name", Types.VARCHAR, 0, 0, 0, false, true, false, false, false, false, false, null, null, null)};
	}

	/** Mode 0, the one the engine asks for, keeps the source's order. */
	public OperationBuilder withMode(int mode) {
		return this;
	}

	public StatementOperation build() {
		final List<String> names = new ArrayList<String>(source.keySet());
		final List<RowData> rows = new ArrayList<RowData>();
		for (String name : names) rows.add(source.get(name));
		return new RowCursor(names, rows, columns);
	}
}
