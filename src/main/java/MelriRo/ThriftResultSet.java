package MelriRo;

import java.sql.Types;

import org.apache.hive.service.rpc.thrift.TColumnValue;
import org.apache.hive.service.rpc.thrift.TOperationHandle;
import org.apache.hive.service.rpc.thrift.TRow;
import org.apache.hive.service.rpc.thrift.TTableSchema;

public class ThriftResultSet extends AbstractRowSet {

    public ThriftResultSet(BaseStatement stmt, TTableSchema tSchema,
            TOperationHandle stmtHandle, ThriftClient client, int requestedMaxRows,
            int requestedFetchSize, FetchMode fetchOrientation, MetadataResultSet metaDataResultSet) throws DriverException {
        super(stmt, tSchema, stmtHandle, client, requestedMaxRows, requestedFetchSize,
                fetchOrientation, metaDataResultSet);
    }

    @Override
    public Object getColumnValue(int columnIndex, int targetSQLType) throws Exception {
        TColumnValue colValue = ((TRow) rows.getRows().get(rowIndex)).getColVals().get(columnIndex);
        Object columnValue;

        if (colValue.isSetStringVal()) {
            columnValue = colValue.getStringVal().getValue();

            if (targetSQLType == Types.VARCHAR && columns[columnIndex].getSqlType() == targetSQLType) {
                return columnValue;
            } else if (columns[columnIndex].getSqlType() == Types.TIMESTAMP || columns[columnIndex].getSqlType() == Types.DATE || columns[columnIndex].getSqlType() == Types.TIME) {
                columnValue = (String) columnValue;
            } else {
                columnValue = converter.convert((String) columnValue, columns[columnIndex].getSqlType(), columns[columnIndex].getScale());
            }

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
            columnValue = colValue.getBoolVal().value;
        } else if (colValue.isSetByteVal()) {
            columnValue = colValue.getByteVal().getValue();
        } else if (colValue.isSetDoubleVal()) {
            columnValue = colValue.getDoubleVal().getValue();
        } else {
            throw new DriverException("ResultSet", "It doesn't support the data type [" + columns[columnIndex].getSqlType() + "].");
        }

        return convertValue(columnValue, resolveIndex(targetSQLType, columnIndex));
    }
}
