/*
 * Presents the result of a remote Thrift operation as a cursor that fetches forward and can also
 * move back or jump to a row within the current batch. The constructor builds column descriptors
 * from the Thrift table schema. The parsed SQL select list and a name-mapping processor can add to
 * them. The constructor then creates a ThriftOperationManager and submits the operation handle to
 * it. next() walks the current TRowSet and, once it is used up, pulls the next batch from that
 * manager, so the row position always refers to a row inside currentRows. Subclasses supply
 * getValue for the concrete row layout and can use resolveType, convertValue, isBitSet and
 * countRows as helpers.
 */
package MelriRo;

import org.apache.hive.service.rpc.thrift.TColumn;
import org.apache.hive.service.rpc.thrift.TColumnDesc;
import org.apache.hive.service.rpc.thrift.TOperationHandle;
import org.apache.hive.service.rpc.thrift.TPrimitiveTypeEntry;
import org.apache.hive.service.rpc.thrift.TRowSet;
import org.apache.hive.service.rpc.thrift.TTableSchema;
import org.apache.hive.service.rpc.thrift.TTypeEntry;
import org.apache.hive.service.rpc.thrift.TTypeQualifierValue;
import org.apache.hive.service.rpc.thrift.TTypeQualifiers;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Row set over the Thrift row sets fetched for an operation.
 * <p>
 * The row index is zero-based; -1 is before the first row.
 * </p>
 */

public abstract class AbstractRowSet implements StatementOperation {

	/**
	 * Single-bit masks indexed by bit position within a byte, lowest bit first; isBitSet uses them
	 * to test one entry of a packed bit array.
	 */
	private static final byte[] bitMasks = new byte[] { 0x01, 0x02, 0x04, 0x08,
			0x10, 0x20, 0x40, (byte) 0x80 };

	protected SqlQuery query;

	/**
	 * Batch currently being read; next() replaces it wholesale whenever the fetcher returns a
	 * non-empty batch.
	 */
	protected TRowSet currentRows = null;

	/**
	 * Number of rows in currentRows, computed with countRows; every move is bounded by it.
	 */
	protected int rowCount;

	/**
	 * Counts within currentRows only, not across the whole result; next() resets it for each new
	 * batch.
	 */
	protected int rowIndex;

	protected int columnCount;

	protected ColumnDescriptor[] columns;

	protected TTableSchema schema;

	protected ValueConverter converter;

	protected HiveConnection client;

	protected ThriftOperationManager rowFetcher;

	protected TOperationHandle operationHandle;

	/**
	 * Built lazily by findColumn, mapping a lower-cased column name to its zero-based index.
	 */
	protected Hashtable columnIndexMap;

	/**
	 * When non-null, createColumn asks it for size, scale and radix; otherwise static TypeMapper
	 * defaults are used.
	 */
	protected TypeMapper typeFactory;

	/**
	 * When true, createColumn drops everything up to the first dot of each column name.
	 */
	protected boolean stripColumnPrefix;

	/** lock */
	protected Object lock = new Object();

	protected AbstractRowSet(SqlQuery query, TTableSchema schema,
			TOperationHandle opHandle, HiveConnection client, int fetchSize,
			int maxBuffered, ResultProcessor nameMapping, MetadataContext props)
			throws DriverException {
		this.schema = schema;
		this.query = query;
		this.client = client;
		this.operationHandle = opHandle;

		// Both settings must be read before createColumns below, because createColumn reads
		// typeFactory and stripColumnPrefix from this object.
		if (props != null)
			this.typeFactory = props.getTypeMapper();

		if (props != null) {
			this.stripColumnPrefix = props.useShortColumnNames();
		}

		this.columns = createColumns(this.query, this.schema, nameMapping);
		this.columnCount = this.schema.getColumnsSize();
		this.rowIndex = -1;

		converter = ValueConverter.create(props);
		if (props != null) {
			converter.setReportsGmtTime(props.getBoolean(Setting.ReportsGMTTime, true));
		}

		// If either test-file property is non-empty, the fetcher is forced to buffer one batch at
		// a time.
		if (props != null && (!StringUtil.isEmpty(props.getProperty("HTTPTestFile"))
				|| !StringUtil.isEmpty(props.getProperty("GenerateHTTPTestFile")))) {
			maxBuffered = 1;
		}

		rowFetcher = new ThriftOperationManager(fetchSize, maxBuffered, props,
				client);
		// Fetching begins here; next() then receives batches from rowFetcher.nextRowSet for this
		// same handle.
		rowFetcher.submit(operationHandle);
	}

	@Override
	public boolean previous() throws Exception {
		// Moves only within the current batch: next() discards earlier batches, so from row 0
		// there is nothing to go back to.
		if (rowIndex <= 0)
			return false;
		rowIndex--;
		return true;
	}

	@Override
	public boolean next() throws Exception {
		boolean success = false;
		// Loops because a fresh batch resets rowIndex to -1, and the next pass then advances to
		// row 0. Example: with rowCount 3 and rowIndex 2 the bound fails, a 5-row batch is
		// fetched, and the loop ends at rowIndex 0 with rowCount 5.
		for (;;) {
			if (rowIndex < rowCount - 1) {
				rowIndex++;
				success = true;
				break;
			} else {
				if (rowFetcher == null)
					break;

				TRowSet rows = rowFetcher.nextRowSet(operationHandle);
				// A null or zero-row batch ends the cursor and leaves the previous batch and index
				// untouched, so success stays false.
				if (rows == null || AbstractRowSet.countRows(rows) == 0)
					break;

				this.currentRows = rows;
				this.rowCount = AbstractRowSet.countRows(currentRows);
				rowIndex = -1;
			}
		}
		return success;
	}

	@Override
	public boolean moveTo(int row) throws Exception {
		// Sets an absolute position inside the current batch only; row 5 with rowCount 5 is
		// rejected.
		if (row > -1 && row < rowCount) {
			this.rowIndex = row;
			return true;
		} else
			return false;
	}

	@Override
	public void close() throws Exception {
		schema.clear();
		rowIndex = -1;
		if (this.currentRows != null) {
			currentRows.clear();
			currentRows = null;
		}

		// The server-side operation is closed only over an open connection with a known handle;
		// the local state above is cleared either way.
		if (this.client != null && this.client.isOpen()) {
			if (this.operationHandle != null)
				rowFetcher.closeOperation(operationHandle);
		}

	}

	@Override
	public ColumnInfo[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getValue(int index) throws Exception {
		// -99 selects the column's own data type
		return getValue(index, -99);
	}

	@Override
	public abstract Object getValue(int colIndex, int outputDataType)
			throws Exception;

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getScrollDirection() {
		// Returns -1 whenever any column exists, and 0 for an empty column list.
		return columns.length > 0 ? -1 : 0;
	}

	@Override
	public void setOptions(RowSetOptions options) {
	}

	/**
	 * Case-insensitive lookup returning a zero-based index, or -1. When names repeat, the first
	 * column wins because later duplicates are not put into the map. Example: for columns ID,
	 * Name, id, findColumn("id") gives 0.
	 */
	public int findColumn(String name) {
		if (columns == null)
			return -1;
		if (columnIndexMap == null) {
			columnIndexMap = new Hashtable();
			for (int i = 0; i < columns.length; i++) {
				String columnName = columns[i].getName().toLowerCase();
				if (!columnIndexMap.containsKey(columnName))
					columnIndexMap.put(columnName, i);
			}
		}

		if (columnIndexMap.containsKey(name.toLowerCase()))
			return ((Integer) columnIndexMap.get(name.toLowerCase()))
					.intValue();
		else
			return -1;
	}

	// -99 means the column's own data type
	protected int resolveType(int outputDataType, int colIndex) {
		if (outputDataType == -99) {
			return columns[colIndex].getSqlType();
		}
		return outputDataType;
	}

	/**
	 * Null passes through unchanged. Every listed SQL type except VARCHAR is converted from the
	 * value's string form via converter.convert with a third argument of 0. VARCHAR uses
	 * convertToString, and any other type code returns the value as is.
	 */
	protected Object convertValue(Object value, int outputType) throws DriverException {
		if (value == null) {
			return null;
		}

		switch (outputType) {
		case Types.BOOLEAN:
			return converter.convert(value.toString(),
					Types.BOOLEAN, 0);
		case Types.TINYINT:
			return converter.convert(value.toString(),
					Types.TINYINT, 0);
		case Types.SMALLINT:
			return converter.convert(value.toString(),
					Types.SMALLINT, 0);
		case Types.INTEGER:
			return converter.convert(value.toString(),
					Types.INTEGER, 0);
		case Types.BIGINT:
			return converter.convert(value.toString(),
					Types.BIGINT, 0);
		case Types.DECIMAL:
			return converter.convert(value.toString(),
					Types.DECIMAL, 0);
		case Types.FLOAT:
			return converter.convert(value.toString(), Types.FLOAT,
					0);
		case Types.DOUBLE:
			return converter.convert(value.toString(), Types.DOUBLE,
					0);
		case Types.VARCHAR:
			return converter.convertToString(value);
		case Types.BINARY:
			return converter.convert(value.toString(), Types.BINARY,
					0);
		case Types.DATE:
			return converter.convert(value.toString(), Types.DATE,
					0);
		case Types.TIME:
			return converter.convert(value.toString(), Types.TIME,
					0);
		case Types.TIMESTAMP:
			return converter.convert(value.toString(),
					Types.TIMESTAMP, 0);
		default:
			return value;
		}
	}

	/* --------------------- private methods -------------------------------*/

	private ColumnDescriptor[] createColumns(SqlQuery query, TTableSchema schema,
			ResultProcessor nameMapping) throws DriverException {
		// Builds one descriptor per schema column, in schema order, so each descriptor's index
		// equals its Thrift column position.
		List columnDescs = new ArrayList();

		List thriftSchemas = schema.getColumns();
		for (int columnIndex = 0; columnIndex < thriftSchemas.size(); columnIndex++) {
			TColumnDesc thriftColumn = (TColumnDesc) thriftSchemas
					.get(columnIndex);
			ColumnDescriptor desc = createColumn(columnIndex,
					this.stripColumnPrefix, thriftColumn, query, nameMapping);
			columnDescs.add(desc);
		}

		return (ColumnDescriptor[]) columnDescs
				.toArray(new ColumnDescriptor[columnDescs.size()]);
	}

	/**
	 * Cuts at the first dot only: "db.t.col" becomes "t.col", and a name without a dot is returned
	 * unchanged.
	 */
	private String stripTablePrefix(String name) {
		if (name.contains(".")) {
			return name.substring(name.indexOf(".") + 1);
		} else
			return name;
	}

	private ColumnDescriptor createColumn(int columnIndex,
			boolean stripPrefix, TColumnDesc columnDesc, SqlQuery query,
			ResultProcessor nameMapping) throws DriverException {
		String catalog = null;
		String schema = null;
		String table = null;
		String tableAlias = null;
		String columnName;

		// Remap the column name before we get any more info about it
		if (nameMapping != null)
			columnName = nameMapping.mapColumnName(columnDesc.getColumnName());
		else
			columnName = columnDesc.getColumnName();

		String typeName = null;
		// Types other than a single primitive entry stay VARCHAR
		int jdbcType = Types.VARCHAR;
		Object precision = null;
		Object scale = null;
		// Only a single primitive type entry sets jdbcType and typeName. When qualifiers are
		// present, DECIMAL reads precision and scale, and other primitive types read
		// characterMaximumLength into precision.
		List typeDescs = columnDesc.getTypeDesc().getTypes();
		if (typeDescs.size() == 1) {
			TTypeEntry entry = (TTypeEntry) typeDescs.get(0);

			if (entry.isSetPrimitiveEntry()) {
				TPrimitiveTypeEntry ptype = entry.getPrimitiveEntry();
				jdbcType = JdbcTypeMapper.jdbcTypeOf(ptype.getType());
				typeName = JdbcTypeMapper.typeNameOf(ptype.getType());
				TTypeQualifiers qualifiers = ptype.getTypeQualifiers();
				if (qualifiers != null) {
					Map qualifierMap = qualifiers.getQualifiers();
					if (jdbcType == Types.DECIMAL) {
						precision = ((TTypeQualifierValue) qualifierMap
								.get("precision")).getFieldValue();
						scale = ((TTypeQualifierValue) qualifierMap
								.get("scale")).getFieldValue();
					} else {
						precision = ((TTypeQualifierValue) qualifierMap
								.get("characterMaximumLength")).getFieldValue();
					}
				}

			}
		}

		// The select list is matched to result columns by position: the i-th select item describes
		// the i-th column. Function columns and positions past the end of the select list get no
		// table reference.
		if (query != null
				&& query.getSelect() != null) {
			NodeList selectItems = query.getSelect().getColumns();

			TableReference tableRef = null;
			SelectColumn column = null;
			if (columnIndex < selectItems.size()) {
				column = query
						.getSelect().getColumns().get(columnIndex);
				if (!(column instanceof FunctionColumn)) {
					tableRef = column.getTable();
					// An unqualified plain column falls back to the select's own table.
					if (column.getTable() == null)
						tableRef = query.getSelect().getTable();

				}
			}

			// Grab the columns physical home
			if (tableRef != null) {
				catalog = tableRef.getCatalog();
				schema = tableRef.getSchema();
				if (nameMapping != null) {
					table = nameMapping.mapTableName(tableRef.getName());
					tableAlias = nameMapping.mapTableName(tableRef.getAlias());
				} else {
					table = tableRef.getName();
					tableAlias = tableRef.getAlias();
				}
			}

			// Tableless columns: Take the initial component of the column
			// name as
			// a possible table identifier.
			else {
				// loc > 0 ignores a leading dot. For "t.col", table and alias both become "t",
				// while columnName keeps its prefix until the rename step below.
				int loc = columnName.indexOf('.');
				if (loc > 0) {
					String possibleTableName = columnName.substring(0, loc);
					table = possibleTableName;
					tableAlias = possibleTableName;
				}
			}

			// Rename if necessary, if the name is not explicitly defined
			// and we have not already done mapping
			if (column == null || column instanceof FunctionColumn) {
				if (nameMapping != null) {
					Enumeration possibleNames = nameMapping.tableNames.keys();

					// Dispatch first part to see if it applies to something in
					// the AS renamer
					while (possibleNames.hasMoreElements()) {
						String possible = (String) possibleNames.nextElement();

						// Begins with the same sequence "BLAH."
						// (QUALIFIED_NAME)
						if (columnName.toLowerCase().startsWith(
								possible.toLowerCase() + ".")) {
							columnName = columnName.substring(possible.length()
									+ 1);
							table = nameMapping.mapTableName(possible);
							tableAlias = nameMapping.mapTableName(possible);
							break;
						}

					}
				} else {
					// Without a mapping, a prefix equal to the table found above is removed, so
					// "t.col" with table "t" becomes "col".
					if (table != null
							&& columnName.toLowerCase().startsWith(
									table.toLowerCase() + ".")) {
						columnName = columnName.substring(table.length() + 1);
					}

				}
			}
		}

		// Applied after the renames, so it removes any prefix they left.
		if (stripPrefix)
			columnName = stripTablePrefix(columnName);

		String remark = columnDesc.getComment();
		ColumnDescriptor result = null;
		// Both branches build the same descriptor except for size, scale, radix and tags. The tags
		// hold "displayDataType" followed by the type name, and are set only when a type name is
		// known.
		if (typeFactory != null) {
			TypeInfo typeInfo = null;
			try {
				typeInfo = lookupTypeInfo(jdbcType, precision, scale);
			} catch (Exception ex) {
				// Any lookup failure is rethrown as a DriverException that carries only the
				// original message.
				throw new DriverException("RSBException", ex.getMessage());
			}
			int column_size = typeInfo.precision;
			int decimal_digits = typeInfo.scale;
			int num_prec_radix = typeInfo.radix;
			List<String> tags = null;
			if (!StringUtil.isEmpty(typeName)) {
				tags = new ArrayList<String>();
				tags.add(0, "displayDataType");
				tags.add(1, typeName);
			}
			result = new ColumnDescriptor(
					columnIndex, catalog, schema, table, tableAlias, 
			columnName, columnName, jdbcType, 0,
					column_size, decimal_digits, num_prec_radix, false, false,
					false, true, false, false, false, remark, null, tags);
		} else {
			int column_size = TypeMapper.getColumnSize(jdbcType);
			int decimal_digits = TypeMapper.getDecimalDigits(jdbcType, column_size);
			int num_prec_radix = TypeMapper.getRadix(jdbcType);
			result = new ColumnDescriptor(
					columnIndex, catalog, schema, table, tableAlias, 
			columnName, columnName, jdbcType, 0,
					column_size, decimal_digits, num_prec_radix, false, false,
					false, true, false, false, false, remark, null, null);
		}

		return result;
	}

	/**
	 * Bit i lives in byte i/8 at position i%8, lowest bit first, and indexes past the array read
	 * as unset. Example: index 10 tests byte 1 with mask 0x04.
	 */
	protected static boolean isBitSet(int index, byte[] bits) {
		if (index >= bits.length * 8)
			return false;
		return (bits[index / 8] & bitMasks[index % 8]) != 0;
	}

	/**
	 * A columnar batch takes the value count of its first column, and a first column with no value
	 * kind set counts as 0. A batch without columns falls back to the size of its row list.
	 */
	protected static int countRows(TRowSet rows) {
		if (rows.getColumnsSize() > 0) {
			TColumn column = rows.getColumns().get(0);
			if (column.isSetStringVal()) {
				return (column.getStringVal().getValuesSize());
			} else if (column.isSetBinaryVal()) {
				return (column.getBinaryVal().getValuesSize());
			} else if (column.isSetBoolVal()) {
				return (column.getBoolVal().getValuesSize());
			} else if (column.isSetByteVal()) {
				return (column.getByteVal().getValuesSize());
			} else if (column.isSetDoubleVal()) {
				return (column.getDoubleVal().getValuesSize());
			} else if (column.isSetI16Val()) {
				return (column.getI16Val().getValuesSize());
			} else if (column.isSetI32Val()) {
				return (column.getI32Val().getValuesSize());
			} else if (column.isSetI64Val()) {
				return (column.getI64Val().getValuesSize());
			} else {
				return 0;
			}
		} else {
			return (rows.getRows().size());
		}
	}

	private TypeInfo lookupTypeInfo(int jdbcType,
			Object precision, Object scale) throws Exception {
		TypeInfo typeInfo = null;
		// Routes each qualifier into the argument slot getTypeInfo expects. BINARY and VARCHAR
		// pass precision second, DECIMAL passes precision and scale third and fourth, TIMESTAMP
		// passes only scale, and the numeric types pass precision third. BOOLEAN, DATE and all
		// other types pass none.
		switch (jdbcType) {
		case Types.BINARY:
		case Types.VARCHAR:
			typeInfo = typeFactory.getTypeInfo(jdbcType, precision, null, null);
			break;
		case Types.DECIMAL:
			typeInfo = typeFactory.getTypeInfo(jdbcType, null, precision,
					scale);
			break;
		case Types.BOOLEAN:
		case Types.DATE:	
			typeInfo = typeFactory.getTypeInfo(
									jdbcType, null, null, null);
			break;	
		case Types.TIMESTAMP:
			typeInfo = typeFactory.getTypeInfo(jdbcType, null, null, scale);
			break;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE:
			typeInfo = typeFactory.getTypeInfo(jdbcType, null,
					precision, null);
			break;
		default:
			typeInfo = typeFactory.getTypeInfo(jdbcType, null, null,
					null);
		}
		return typeInfo;
	}

}
