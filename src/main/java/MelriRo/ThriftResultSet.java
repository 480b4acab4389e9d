/*
 * Turns one cell of the current fetched row, chosen by rowIndex and columnIndex, into a Java value
 * for the requested SQL type. The code finds which typed member of the Thrift cell is set, unwraps
 * it and passes it through convertValue with the type from resolveType. String cells first go
 * through the converter unless the column is VARCHAR, DATE, TIME or TIMESTAMP.
 */
package MelriRo;

import java.sql.Types;

import org.apache.hive.service.rpc.thrift.TColumnValue;
import org.apache.hive.service.rpc.thrift.TOperationHandle;
import org.apache.hive.service.rpc.thrift.TTableSchema;
import org.apache.thrift.TBase;

public class ThriftResultSet extends AbstractRowSet {

    public ThriftResultSet(SqlQuery query, TTableSchema tSchema,
            TOperationHandle stmtHandle, HiveConnection client, int fetchSize,
            int maxBuffered, ResultProcessor nameMapping, MetadataContext props) throws DriverException {
        super(query, tSchema, stmtHandle, client, fetchSize, maxBuffered,
                nameMapping, props);
    }

    @Override
    public Object getValue(int columnIndex, int targetSQLType) throws Exception {
        TColumnValue colValue = currentRows.getRows().get(rowIndex).getColVals().get(columnIndex);
        Object columnValue;
        // a NULL cell leaves the value of its T*Value unset
        TBase cell = (TBase) colValue.getFieldValue();
        // When the set member's field with id 1 is unset, the cell is NULL and null is returned
        // before any type dispatch.
        if (!cell.isSet(cell.fieldForId(1))) {
            return null;
        }

        if (colValue.isSetStringVal()) {
            columnValue = colValue.getStringVal().getValue();

            // A VARCHAR request on a VARCHAR column returns the raw string; date and time columns
            // keep their string form, and other column types are converted using the column's SQL
            // type and scale.
            if (targetSQLType == Types.VARCHAR && columns[columnIndex].getSqlType() == targetSQLType) {
                return columnValue;
            } else if (columns[columnIndex].getSqlType() == Types.TIMESTAMP || columns[columnIndex].getSqlType() == Types.DATE || columns[columnIndex].getSqlType() == Types.TIME) {
                columnValue = (String) columnValue;
            } else {
                columnValue = converter.convert((String) columnValue, columns[columnIndex].getSqlType(), columns[columnIndex].getScale());
            }

            // When targetSQLType is -99, a date or time string is converted straight to the
            // column's own type, skipping resolveType.
            if (targetSQLType == -99 && (columns[columnIndex].getSqlType() == Types.TIMESTAMP || columns[columnIndex].getSqlType() == Types.DATE || columns[columnIndex].getSqlType() == Types.TIME)) {
                return convertValue(columnValue, columns[columnIndex].getSqlType());
            }
        } else if (colValue.isSetI16Val()) {
            columnValue = colValue.getI16Val().getValue();
        } else if (colValue.isSetI32Val()) {
            columnValue = colValue.getI32Val().getValue();
        } else if (colValue.isSetI64Val()) {
            columnValue = colValue.getI64Val().getValue();
        } else if (colValue.isSetBoolVal()) {
            columnValue = colValue.getBoolVal().isValue();
        } else if (colValue.isSetByteVal()) {
            columnValue = colValue.getByteVal().getValue();
        } else if (colValue.isSetDoubleVal()) {
            columnValue = colValue.getDoubleVal().getValue();
        } else {
            // Only string, 16, 32 and 64-bit integer, boolean, byte and double members are
            // handled; any other member throws.
            throw new DriverException("ResultSet", "It doesn't support the data type [" + columns[columnIndex].getSqlType() + "].");
        }

        return convertValue(columnValue, resolveType(targetSQLType, columnIndex));
    }
}
