package MelriRo;

import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Maps a column of a DESCRIBE, such as "price decimal(10,2)" or "name varchar(20)", to a ColumnInfo.
 * Complex types (array, map, struct, uniontype) and unknown names give an incomplete node with the type name.
 */
public class ColumnTypeParser {

	private static final List<String> PRIMITIVES = Arrays.asList("boolean", "tinyint", "smallint", "int",
			"bigint", "float", "double", "string", "timestamp", "binary", "decimal", "date", "char", "varchar");

	public static ColumnNode parse(String name, String dataType, String comment, TableReference table,
			TypeMapper typeMapper) {
		String type = dataType.trim().toLowerCase();
		int open = type.indexOf('(');
		String base = open < 0 ? type : type.substring(0, open).trim();
		if (base.equals("integer"))
			base = "int";
		if (!PRIMITIVES.contains(base))
			return new ColumnNode(name, null, dataType);
		Integer first = null;
		Integer second = null;
		if (open > 0 && type.endsWith(")")) {
			String[] sizes = type.substring(open + 1, type.length() - 1).split(",");
			first = Integer.valueOf(sizes[0].trim());
			if (sizes.length > 1)
				second = Integer.valueOf(sizes[1].trim());
		}
		int sqlType = JdbcTypeMapper.jdbcTypeForName(base);
		TypeInfo size = sqlType == Types.DECIMAL ? typeMapper.getTypeInfo(sqlType, null, first, second)
				: typeMapper.getTypeInfo(sqlType, first, null, null);
		Hashtable properties = new Hashtable();
		properties.put("displayDataType", dataType);
		return ColumnNode.create(name, new ColumnInfo(0, table.getCatalog(), table.getSchema(), table.getName(),
				name, sqlType, size.length, size.precision, size.scale, false, false, false, true, false, false,
				false, comment, null, properties));
	}
}
