/*
 * Maps row-set column details onto ColumnInfo: columnSize fills both length and precision,
 * decimalDigits becomes scale, and the flat tag list becomes a property table.
 */
package MelriRo;

import java.util.Hashtable;
import java.util.List;

/**
 * A result column as a row set describes it: size, digits and radix, and its tags as name/value pairs.
 */
public class ColumnDescriptor extends ColumnInfo {

	public ColumnDescriptor(int index, String catalog, String schema, String table,
			String tableAlias, String name, String label, int sqlType, int subType, int columnSize,
			int decimalDigits, int radix, boolean autoIncrement, boolean readOnly,
			boolean caseSensitive, boolean nullable, boolean computed, boolean primaryKey,
			boolean generated, String remarks, String foreignKey, List<String> tags) {
		super(index, catalog, schema, table, tableAlias, name, label, sqlType, columnSize,
				columnSize, decimalDigits, autoIncrement, readOnly, caseSensitive, nullable,
				computed, primaryKey, generated, remarks, foreignKey, toProperties(tags));
	}

	private static Hashtable toProperties(List<String> tags) {
		// No tags give null properties, which the ColumnInfo getters answer with null.
		if (tags == null)
			return null;
		Hashtable properties = new Hashtable();
		// Tags pair up as name then value; an odd last tag is dropped, e.g. ["a", "1", "b"] gives
		// {a=1}.
		for (int i = 0; i + 1 < tags.size(); i += 2)
			properties.put(tags.get(i), tags.get(i + 1));
		return properties;
	}
}
