/*
 * Reads one cell of a Hive result delivered in Thrift column-oriented form, where each column
 * carries one typed value list plus a null bitmap. The current batch, row position, column
 * metadata and converter come from AbstractRowSet, which must have set them before getValue is
 * called. Each branch returns null when the row's null bit is set. Most branches return the stored
 * value unchanged when the declared SQL type equals the requested one. Other values go through
 * convertValue with the type that resolveType picks.
 */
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
import java.sql.Types;

public class HiveColumnResultSet extends AbstractRowSet
{
  public HiveColumnResultSet(SqlQuery query, TTableSchema tTableSchema, TOperationHandle tOperationHandle, HiveConnection client, int fetchSize, int maxBuffered, ResultProcessor nameMapping, MetadataContext props)
    throws DriverException
  {
    super(query, tTableSchema, tOperationHandle, client, fetchSize, maxBuffered, nameMapping, props);
  }

  @Override
  public Object getValue(int columnIndex, int targetType)
    throws Exception
  {
    Object obj = null;
    // columnIndex indexes both the Thrift column list and the columns metadata array, so it is
    // zero-based here.
    TColumn column = this.currentRows.getColumns().get(columnIndex);

    if (column.isSetStringVal()) {
      TStringColumn col = column.getStringVal();
      if ((col.isSetNulls()) && (isBitSet(this.rowIndex, col.getNulls()))) {
        return null;
      }

      // Only string cells go through the converter, which parses the text by the declared type and
      // scale; a VARCHAR column asked for VARCHAR skips it. Example: a DECIMAL column of scale 2
      // asked for VARCHAR is converted as DECIMAL, then passed to convertValue for the VARCHAR
      // target.
      if (targetType == Types.VARCHAR) {
        if(this.columns[columnIndex].getSqlType() == targetType) {
          return col.getValues().get(this.rowIndex);
        }

        obj = this.converter.convert(col.getValues().get(this.rowIndex), this.columns[columnIndex].getSqlType(), this.columns[columnIndex].getScale());
      }
      else if (this.columns[columnIndex].getSqlType() == Types.TIMESTAMP || this.columns[columnIndex].getSqlType() == Types.DATE || this.columns[columnIndex].getSqlType() == Types.TIME) {
        obj = col.getValues().get(this.rowIndex);
      } else {
        obj = this.converter.convert(col.getValues().get(this.rowIndex), this.columns[columnIndex].getSqlType(), this.columns[columnIndex].getScale());
      }

      if ((targetType == -99) && (
        (this.columns[columnIndex].getSqlType() == Types.TIMESTAMP) || (this.columns[columnIndex].getSqlType() == Types.DATE) || (this.columns[columnIndex].getSqlType() == Types.TIME)))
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
      // A binary value that arrives as a ByteBuffer becomes its backing array before the type
      // check or conversion.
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
      // Doubles skip conversion only when both the declared and requested types are DOUBLE, so a
      // FLOAT column read as FLOAT still goes through convertValue.
      if ((this.columns[columnIndex].getSqlType() == Types.DOUBLE) && 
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
      // A column with none of the known value lists set is rejected, naming its declared SQL type.
      throw new DriverException("ResultSet", "It doesn't support the data type [" + this.columns[columnIndex].getSqlType() + "].");
    }
    // Example: an INTEGER column read as BIGINT takes the I32 branch; the types differ, so the
    // Integer goes to convertValue with the type resolveType gives for BIGINT.
    return convertValue(obj, resolveType(targetType, columnIndex));
  }
}
