/*
 * Walks a flat string array as consecutive 19-field rows; next() must return true before getValue
 * or readFlag read the current row.
 */
package MelriRo;

public class FixedWidthRowCursor {
  private String[] values; // 字段值，每行19个字段连续存放
  private int offset; // 当前行的offset

  /** 构造行访问器。 */
  public FixedWidthRowCursor(RowSource source) {
    this.values = source.getValues();
    // Starting one row before zero makes the first next() land on offset 0.
    this.offset = -19;
  }

  /** 定位下一条记录，成功时需要判断返回值是否为true，否则不可以直接通过getValue方式获取值 */
  public boolean next() {
    if (values == null) return false;
    int next = offset + 19;
    if (next >= values.length) return false;
    offset = next;
    return true;
  }

  /** 读取第8列的标识，解析失败时返回true。 */
  public boolean readFlag() {
    try {
      return DriverUtil.parseBoolean(this.getValue(8), true);
    } catch (Exception ex) {
      return true;
    }
  }

  /** 获取当前行的字段值，字段从0开始。 */
  public String getValue(int col) {
    // Columns outside 0..18 give null instead of reading a neighbouring row.
    if (col <= -1 || col >= 19) return null;
    return values[offset + col];
  }
}
