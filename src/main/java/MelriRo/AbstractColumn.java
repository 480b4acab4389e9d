/*
 * Base select-list column that either reads one slot of a result row or carries a fixed literal or
 * parameter value taken from its source block. bindColumn assigns the row slot and derives column
 * metadata, prepare computes a literal or parameter value and its metadata once, and evaluate then
 * returns either the row slot or that fixed value. The last evaluated value is cached in value, so
 * getValue, isNull, compareValue, getTypeCode and getScale report the most recent row. Most
 * expression-kind checks delegate to the parent select item, and subclasses supply createEmptyCopy
 * for copying.
 */
package MelriRo;

import java.util.List;

public abstract class AbstractColumn implements SelectColumn {
   public static String CONST_MARKER = "@Const@";
   /**
    * Row slot read by evaluate; -1 means unbound, and evaluate then returns the null data value.
    */
   private int index = -1;
   /**
    * Separate slot read only by getColumnValue, which checks it against the row size before
    * reading.
    */
   private int columnIndex = -1;
   private int position = -1;
   private SelectItem parent = null;
   private String name;
   private String label;
   private String displayName;
   private TableReference table = null;
   private ColumnInfo columnInfo;
   private DataValue value;
   private SqlExpression sourceBlock;
   /**
    * Guards prepare so that its work runs once per instance.
    */
   private boolean initialized = false;
   private boolean pseudoColumn = false;
   private SqlExpression sourceExpr;
   private int sortPosition = -1;
   private ColumnSupport.ColumnOption.Mode fetchType;

   protected AbstractColumn(SqlExpression sourceExpr, SqlExpression sourceBlock, String name, TableReference table, String label, String displayName, SelectItem parent) {
      this.sourceBlock = sourceBlock;
      this.sourceExpr = sourceExpr;
      this.name = name;
      this.table = table;
      this.label = label;
      // A missing display name falls back to the table alias, and stays null when there is no
      // table either.
      this.displayName = displayName == null ? (table == null ? null : table.getAlias()) : displayName;
      this.parent = parent;
   }

   @Override
   public SelectColumn copy() throws Exception {
      return this.copyWithSort(this.sortPosition, this.fetchType);
   }

   @Override
   public SelectColumn copyWithSort(int sortPosition, ColumnSupport.ColumnOption.Mode fetchType) throws Exception {
      // The subclass builds the fresh instance. This method then carries over the cached value
      // (the same DataValue object), the three indexes and the source expression, and takes the
      // sort position and fetch mode from the arguments. initialized, columnInfo and pseudoColumn
      // are not set here, so they keep whatever createEmptyCopy gives them.
      AbstractColumn copy = this.createEmptyCopy();
      copy.value = this.value;
      copy.columnIndex = this.columnIndex;
      copy.position = this.position;
      copy.index = this.index;
      copy.sourceExpr = this.sourceExpr;
      copy.sortPosition = sortPosition;
      copy.fetchType = fetchType;
      return copy;
   }

   private ColumnInfo createColumnInfo(String columnName, int type, int length) {
      // Metadata for a literal or parameter column: index -1, the given name, this column's label,
      // and the given type and length, with every other field fixed.
      return new ColumnInfoImpl(-1, "", "", "", "", columnName, this.getLabel(), type, 0, length, 0, 0, false, false, false, true, true, false, false, null, null, null);
   }

   @Override
   public boolean hasSourceExpr(Object expr) {
      // Uses identity comparison, not equals, and a null argument never matches.
      return expr != null && this.sourceExpr == expr;
   }

   @Override
   public boolean hasAnySourceExpr(List<Object> exprs) {
      // A null list yields false, and so does an empty one.
      if (exprs == null) {
         return false;
      }

      for (Object expr : exprs) {
         if (this.hasSourceExpr(expr)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean isParameterReference() {
      return ExpressionUtil.isParameter(this.sourceBlock);
   }

   @Override
   public SqlExpression getSourceExpr() {
      return this.sourceExpr;
   }

   @Override
   public void setParent(SelectItem parent) {
      this.parent = parent;
   }

   protected void setName(String name) {
      this.name = name;
   }

   @Override
   public void setTable(TableReference table) {
      this.table = table;
      // The display name changes only for a table with a non-empty alias; a null table or an empty
      // alias keeps the previous one.
      if (table != null && table.getAlias() != null && table.getAlias().length() > 0) {
         this.displayName = table.getAlias();
      }

   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public TableReference getTable() {
      return this.table;
   }

   @Override
   public String getLabel() {
      return this.label;
   }

   @Override
   public String getDisplayName() {
      return this.displayName;
   }

   @Override
   public boolean isAggregate() {
      return this.getParent() != null && this.getParent().isAggregate();
   }

   @Override
   public boolean isFunction() {
      return this.getParent() != null && this.getParent().isFunction();
   }

   @Override
   public boolean isArithmetic() {
      return this.getParent() != null && this.getParent().isArithmetic();
   }

   @Override
   public boolean isLiteral() {
      // True for any source block, including a parameter reference, so parameters also go through
      // the literal paths of prepare and evaluate.
      return this.sourceBlock != null;
   }

   @Override
   public boolean isSubquery() {
      return this.getParent() != null && this.getParent().isSubquery();
   }

   @Override
   public boolean isCaseExpression() {
      return this.getParent() != null && this.getParent().isCaseExpression();
   }

   @Override
   public boolean isCast() {
      return this.getParent() != null && this.getParent().isCast();
   }

   @Override
   public boolean isWindowFunction() {
      return this.getParent() != null && this.getParent().isWindowFunction();
   }

   @Override
   public void setListener(ExpressionListener listener) {
   }

   @Override
   public boolean isDistinct() {
      return this.getParent() != null && this.getParent().isDistinct();
   }

   @Override
   public SelectItem getParent() {
      return this.parent;
   }

   @Override
   public Object getValue() {
      // Requires value to have been set by prepare, evaluate or a copy.
      return this.value.getValue();
   }

   @Override
   public void setValue(Object newValue) {
      // When no value is held, the new one is dropped.
      if (this.value != null) {
         this.value.setValue(newValue);
      }

   }

   // computes the value and column info of a literal or parameter column once
   @Override
   public void prepare(QueryContext context) throws Exception {
      if (!this.initialized) {
         if (this.isLiteral()) {
            boolean keepDates = context.keepNativeDates();
            // Parameter references also count as literals, so they are tested first; the source
            // block is cast to ParameterExpression and looked up by its parameter name. The text
            // form of the parameter's value sets the column length.
            if (this.isParameterReference()) {
               QueryParameter parameter = context.getParameter(((ParameterExpression)this.sourceBlock).getParameterName());
               SimpleDataValue parameterValue = new SimpleDataValue(parameter.getValue(), parameter.getText(), parameter.getType(), keepDates);
               this.value = parameterValue;
               String text = parameterValue.toString();
               this.columnInfo = this.createColumnInfo(parameter.getName(), parameter.getType(), text.length());
            } else {
               LiteralValue literal = this.sourceBlock.getLiteral();
               // A null literal renders as "<null>", which also becomes the column name when the
               // label is empty. For example, an unlabeled literal whose string form is 42 gets
               // the name 42 and a length of 2.
               String text = literal.getString("<null>");
               this.value = toDataValue(literal, text, keepDates);
               String columnName = this.getLabel();
               if (columnName == null || columnName.length() == 0) {
                  columnName = text;
               }

               this.columnInfo = this.createColumnInfo(columnName, literal.getSqlType(), text.length());
            }
         }

         // The flag is sticky: once true it stays true, otherwise it is read from the
         // IsPseudoColumn property of columnInfo. For a non-literal column, columnInfo comes from
         // bindColumn, so bindColumn has to run before the first prepare for that property to
         // count.
         this.pseudoColumn = this.pseudoColumn || this.columnInfo != null && StringUtil.areEqual(this.columnInfo.getProperty("IsPseudoColumn"), "true");
         this.initialized = true;
      }

   }

   /**
    * Converts a literal to a data value by kind, and only the DATETIME branch passes keepDates on.
    * A null raw value yields a null payload for booleans, date-times and numbers, so the 0.0
    * default is used only when a raw value exists. The NULL kind returns the shared NULL constant.
    */
   public static DataValue toDataValue(LiteralValue literal, String text, boolean keepDates) throws Exception {
      ValueKind kind = literal.getKind();
      int sqlType = literal.getSqlType();
      if (kind == ValueKind.BOOLEAN) {
         return new SimpleDataValue(literal.getRawValue() == null ? null : Boolean.valueOf(literal.getBoolean(false)), text, sqlType, false);
      } else if (kind == ValueKind.DATETIME) {
         Object raw = literal.getRawValue();
         // DateValue and TimeValue payloads are kept as they are; other raw values go through
         // getDateTime.
         if (!(raw instanceof DateValue) && !(raw instanceof TimeValue)) {
            return new SimpleDataValue(raw == null ? null : literal.getDateTime(null), text, sqlType, keepDates);
         } else {
            return new SimpleDataValue(raw, text, sqlType, keepDates);
         }
      } else if (kind == ValueKind.NUMBER) {
         return new SimpleDataValue(literal.getRawValue() == null ? null : literal.getNumber(Double.valueOf(0.0D)), text, sqlType, false);
      } else if (kind == ValueKind.NULL) {
         return SimpleDataValue.NULL;
      } else {
         return kind == ValueKind.STRING ? new SimpleDataValue(literal.getString(null), text, sqlType, false) : new SimpleDataValue(literal.getRawValue(), text, sqlType, false);
      }
   }

   @Override
   public DataValue evaluate(ResultRow row) throws Exception {
      // An unbound pseudo column yields the null data value even when it is a literal.
      if (this.isPseudoColumn() && this.index < 0) {
         return SimpleDataValue.NULL;
      } else {
         if (!this.isLiteral()) {
            if (this.index < 0) {
               return SimpleDataValue.NULL;
            }

            // Later getValue, isNull and compareValue calls read the row value cached here.
            this.value = row.getValue(this.index);
         }

         return this.value;
      }
   }

   @Override
   public DataValue getColumnValue(ResultRow row) throws Exception {
      // Returns plain null, not the null data value, for a null row or for an unset or
      // out-of-range slot.
      return this.columnIndex >= 0 && row != null && row.size() > this.columnIndex ? row.getValue(this.columnIndex) : null;
   }

   @Override
   public int compareValue(DataValue other, QueryContext context) {
      // Null ordering: two nulls compare equal, a missing own value ranks below any other value,
      // and a missing other value ranks above it. Otherwise the held value does the comparison.
      if (this.value == null) {
         return other == null ? 0 : -2147483647;
      } else {
         return other == null ? Integer.MAX_VALUE : this.value.compareValue(other, context);
      }
   }

   @Override
   public void setIndex(int index) {
      this.index = index;
   }

   @Override
   public int getIndex() {
      return this.index;
   }

   @Override
   public void setColumnIndex(int columnIndex) {
      this.columnIndex = columnIndex;
   }

   @Override
   public int getColumnIndex() {
      return this.columnIndex;
   }

   @Override
   public void setOrdinal(int ordinal) {
      // With a parent, the ordinal goes to the parent and this column's position stays unchanged,
      // so getOrdinal here still returns the earlier value.
      if (this.getParent() != null) {
         this.getParent().setOrdinal(ordinal);
      } else {
         this.position = ordinal;
      }

   }

   @Override
   public int getOrdinal() {
      return this.position;
   }

   @Override
   public boolean isNull() {
      return this.value == null || this.value.isNull();
   }

   @Override
   public int getTypeCode() {
      return this.value == null ? TypeCatalog.SqlType.DEFAULT_TYPE.getCode() : this.value.getTypeCode();
   }

   @Override
   public int getScale() {
      // -99 is returned when no value is held.
      return this.value == null ? -99 : this.value.getScale();
   }

   @Override
   public void replaceChild(ExpressionNode oldNode, ExpressionNode newNode) {
   }

   @Override
   public List<ExpressionNode> getChildren() {
      // This is a leaf with no child list, so callers receive null, not an empty list.
      return null;
   }

   @Override
   public boolean isEquivalent(SelectItem item, QueryContext context) throws Exception {
      // Column against column: a parameter reference matches only another parameter reference with
      // the same parameter name. Otherwise both must be literals or both non-literals; literals
      // are prepared and compared by value, and plain columns must share name and table alias
      // before the general matcher decides. Plain columns need a non-null getTable on both sides.
      if (item instanceof SelectColumn) {
         SelectColumn other = (SelectColumn)item;
         if (!this.isParameterReference() && !other.isParameterReference()) {
            if (this.isLiteral() ^ other.isLiteral()) {
               return false;
            }

            if (this.isLiteral()) {
               this.prepare(context);
               other.prepare(context);
               return this.compareValue(other, context) == 0;
            }

            if (!StringUtil.areEqual(this.getName(), other.getName()) || !StringUtil.areEqual(this.getTable().getAlias(), other.getTable().getAlias())) {
               return false;
            }
         } else {
            if (this.isParameterReference() && other.isParameterReference()) {
               ParameterExpression ownParameter = (ParameterExpression)this.getSourceBlock();
               ParameterExpression otherParameter = (ParameterExpression)other.getSourceBlock();
               return StringUtil.areEqual(ownParameter.getParameterName(), otherParameter.getParameterName());
            }

            return false;
         }
      } else if (!StringUtil.areEqual(this.getIdentifier(), item.getIdentifier())) {
         return false;
      }

      return ExpressionMatcher.matches(this, item, context);
   }

   @Override
   public DataValue getFixedValue() {
      return null;
   }

   @Override
   public String getIdentifier() {
      return this.getName();
   }

   @Override
   public SqlExpression getSourceBlock() {
      return this.sourceBlock;
   }

   @Override
   public SelectItem[] getColumns() {
      return new SelectItem[]{this};
   }

   @Override
   public ColumnInfo getColumnInfo(int newIndex, int options) {
      // An unbound and unprepared column has no metadata, so this throws with a message naming the
      // column, qualified by table alias, or by table name when there is no alias.
      if (this.columnInfo == null) {
         String qualifiedName = this.table == null ? this.name : (this.table.hasAlias() ? this.table.getAlias() : this.table.getTableName()) + "." + this.name;
         throw new RuntimeException("Object with name " + qualifiedName + " is not existing ");
      } else {
         // The new index replaces the stored one; names and label come from the stored metadata.
         return ColumnInfoImpl.derive(newIndex, this.columnInfo.getTableName(), this.columnInfo.getTableAlias(), this.columnInfo.getColumnName(), this.columnInfo.getColumnLabel(), this.columnInfo);
      }
   }

   @Override
   public void bindColumn(int index, ColumnInfo info) {
      // A star column takes the bound column's label as both its name and its label.
      if (StringUtil.areEqual(this.getName(), "*")) {
         this.name = info.getColumnLabel();
         this.label = info.getColumnLabel();
      }

      this.index = index;
      String qualifier = this.getDisplayName();
      // Aliased columns and qualifiers with this prefix take column and table names from the bound
      // metadata. Others use this column's table name and display name, which needs a non-null
      // table.
      boolean useSourceNames = this instanceof ColumnSupport.AliasedColumn || !StringUtil.isEmpty(qualifier) && qualifier.startsWith("mq1234567890");
      String tableName;
      String tableAlias;
      if (useSourceNames) {
         this.name = info.getColumnName();
         tableName = info.getTableName();
         tableAlias = info.getTableAlias();
      } else {
         tableName = this.getTable().getTableName();
         tableAlias = this.getDisplayName();
      }

      // The derived metadata keeps the index from info; the index argument only sets the row slot.
      this.columnInfo = ColumnInfoImpl.derive(info.getIndex(), tableName, tableAlias, this.getIdentifier(), this.getLabel(), info);
   }

   @Override
   public boolean isPseudoColumn() {
      return this.pseudoColumn;
   }

   @Override
   public void setPseudoColumn(boolean pseudoColumn) {
      this.pseudoColumn = pseudoColumn;
   }

   @Override
   public boolean isSynthetic() {
      return false;
   }

   @Override
   public int getSortPosition() {
      return this.sortPosition;
   }

   protected void setSortPosition(int sortPosition) {
      this.sortPosition = sortPosition;
   }

   @Override
   public ColumnSupport.ColumnOption.Mode getFetchType() {
      return this.fetchType;
   }

   /**
    * Returns a new instance of the concrete type; copyWithSort then fills in the runtime state.
    */
   protected abstract AbstractColumn createEmptyCopy() throws Exception;
}
