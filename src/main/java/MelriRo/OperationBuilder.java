package MelriRo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builds the operation walking a map of named rows: each row with its name.
 */
class OperationBuilder {

	/** Mode keeping the rows in the source's order */
	static final int SOURCE_ORDER = 0;

	/** Mode ordering the rows by name */
	static final int NAME_ORDER = 1;

	private final Map<String, RowData> source;
	private final ColumnInfo[] columns;
	private int mode = SOURCE_ORDER;

	/**
	 * Constructor
	 * @param source Rows by name
	 * @param columns Columns of the operation; null for a "row" and a "name" column
	 */
	public OperationBuilder(Object source, ColumnInfo[] columns) {
		this.source = (Map<String, RowData>) source;
		this.columns = (columns != null) ? columns : new ColumnInfo[]{
				new ColumnInfo(0, null, null, null, "row", Types.JAVA_OBJECT, 0, 0, 0, false, true, false, true, false, false, false, null, null, null),
				new ColumnInfo(1, null, null, null, "name", Types.VARCHAR, 0, 0, 0, false, true, false, false, false, false, false, null, null, null)};
	}

	public OperationBuilder withMode(int mode) {
		this.mode = mode;
		return this;
	}

	public StatementOperation build() {
		final List<String> names = new ArrayList<String>(source.keySet());
		if (mode == NAME_ORDER) Collections.sort(names);
		final List<RowData> rows = new ArrayList<RowData>();
		for (String name : names) rows.add(source.get(name));
		return new RowCursor(names, rows, columns);
	}
}
