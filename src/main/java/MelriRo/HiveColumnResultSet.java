package MelriRo;

import org.apache.hive.service.rpc.thrift.TBinaryColumn;
import org.apache.hive.service.rpc.thrift.TBoolColumn;
import org.apache.hive.service.rpc.thrift.TByteColumn;
import org.apache.hive.service.rpc.thrift.TColumn;
import org.apache.hive.service.rpc.thrift.TDoubleColumn;
import org.apache.hive.service.rpc.thrift.TI16Column;
import org.apache.hive.service.rpc.thrift.TI32Column;
import org.apache.hive.service.rpc.thrift.TI64Column;
import org.apache.hive.service.rpc.thrift.TOperationHandle;
import org.apache.hive.service.rpc.thrift.TStringColumn;
import org.apache.hive.service.rpc.thrift.TTableSchema;

import java.nio.ByteBuffer;

public class HiveColumnResultSet extends AbstractRowSet
{
  public HiveColumnResultSet(SqlQuery session, TTableSchema tTableSchema, TOperationHandle tOperationHandle, HiveConnection options, int fetchSize, int maxRows, ResultProcessor factory, MetadataContext encoder)
    throws DriverException
  {
    super(session, tTableSchema, tOperationHandle, options, fetchSize, maxRows, factory, encoder);
  }

  @Override
  public Object getValue(int columnIndex, int targetType)
    throws Exception
  {
    Object obj = null;
    TColumn column = (TColumn)this.currentRows.getColumns().get(columnIndex);

    if (column.isSetStringVal()) {
      TStringColumn col = column.getStringVal();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }

      // 12 is VARCHAR; 91, 92 and 93 are DATE, TIME and TIMESTAMP
      if (targetType == 12) {
        if(this.columns[columnIndex].getSqlType() == targetType) {
          return col.getValues().get(this.rowIndex);
        }

        obj = this.converter.convert((String)col.getValues().get(this.rowIndex), this.columns[columnIndex].getSqlType(), this.columns[columnIndex].getScale());
      }
      else if (this.columns[columnIndex].getSqlType() == 93 || this.columns[columnIndex].getSqlType() == 91 || this.columns[columnIndex].getSqlType() == 92) {
        obj = col.getValues().get(this.rowIndex);
      } else {
        obj = this.converter.convert((String)col.getValues().get(this.rowIndex), this.columns[columnIndex].getSqlType(), this.columns[columnIndex].getScale());
      }

      if ((targetType == -99) && (
        (this.columns[columnIndex].getSqlType() == 93) || (this.columns[columnIndex].getSqlType() == 91) || (this.columns[columnIndex].getSqlType() == 92)))
      {
        return convertValue(obj, this.columns[columnIndex].getSqlType());
      }
    }
    else if (column.isSetBinaryVal()) {
      TBinaryColumn col = column.getBinaryVal();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }
      obj = col.getValues().get(this.rowIndex);
      if ((obj instanceof ByteBuffer)) {
        obj = ((ByteBuffer)obj).array();
      }
      if (this.columns[columnIndex].getSqlType() == targetType) {
        return obj;
      }
    } else if (column.isSetBoolVal()) {
      TBoolColumn col = column.getBoolVal();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }
      if (this.columns[columnIndex].getSqlType() == targetType) {
        return col.getValues().get(this.rowIndex);
      }
      obj = col.getValues().get(this.rowIndex);
    } else if (column.isSetByteVal()) {
      TByteColumn col = column.getByteVal();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }
      if (this.columns[columnIndex].getSqlType() == targetType) {
        return col.getValues().get(this.rowIndex);
      }
      obj = col.getValues().get(this.rowIndex);
    } else if (column.isSetDoubleVal()) {
      TDoubleColumn col = column.getDoubleVal();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }
      if ((this.columns[columnIndex].getSqlType() == 8) && 
        (this.columns[columnIndex].getSqlType() == targetType)) {
        return col.getValues().get(this.rowIndex);
      }

      obj = col.getValues().get(this.rowIndex);
    } else if (column.isSetI16Val()) {
      TI16Column col = column.getI16Val();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, column.getI16Val().getNulls()))) {
        return null;
      }
      if (this.columns[columnIndex].getSqlType() == targetType) {
        return col.getValues().get(this.rowIndex);
      }
      obj = column.getI16Val().getValues().get(this.rowIndex);
    } else if (column.isSetI32Val()) {
      TI32Column col = column.getI32Val();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }
      if (this.columns[columnIndex].getSqlType() == targetType) {
        return col.getValues().get(this.rowIndex);
      }
      obj = col.getValues().get(this.rowIndex);
    } else if (column.isSetI64Val()) {
      TI64Column col = column.getI64Val();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }
      if (this.columns[columnIndex].getSqlType() == targetType) {
        return col.getValues().get(this.rowIndex);
      }
      obj = col.getValues().get(this.rowIndex);
    } else {
      throw new DriverException("ResultSet", "It doesn't support the data type [" + this.columns[columnIndex].getSqlType() + "].");
    }
    return convertValue(obj, resolveIndex(targetType, columnIndex));
  }
}
