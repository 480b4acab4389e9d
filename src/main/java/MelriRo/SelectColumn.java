package MelriRo;

import java.util.List;

/**
 * A column of a select list: a table column, a function, all columns, a literal or a parameter.
 * As a DataValue it holds the column's value in the current row.
 */
public interface SelectColumn extends SelectItem, DataValue, ExpressionNode {

    String getName();

    String getLabel();

    String getDisplayName();

    void setTable(TableReference table);

    SelectItem getParent();

    void setParent(SelectItem parent);

    SelectItem[] getColumns();

    SelectColumn copy() throws Exception;

    SelectColumn copyWithSort(int sortPosition, ColumnSupport.ColumnOption.Mode fetchType) throws Exception;

    boolean hasSourceExpr(Object expr);

    boolean hasAnySourceExpr(List<Object> exprs);

    SqlExpression getSourceExpr();

    SqlExpression getSourceBlock();

    boolean isLiteral();

    boolean isParameterReference();

    void prepare(QueryContext context) throws Exception;

    DataValue evaluate(ResultRow row) throws Exception;

    DataValue getColumnValue(ResultRow row) throws Exception;

    DataValue getFixedValue();

    void setIndex(int index);

    int getIndex();

    void setColumnIndex(int columnIndex);

    int getColumnIndex();

    int getOrdinal();

    ColumnInfo getColumnInfo(int newIndex, int options);

    void bindColumn(int index, ColumnInfo info);

    boolean isPseudoColumn();

    void setPseudoColumn(boolean pseudoColumn);

    boolean isSynthetic();

    int getSortPosition();

    ColumnSupport.ColumnOption.Mode getFetchType();

    /** The AS name of the column. */
    default String getAlias() {
        return this.getLabel();
    }

    /** The value an INSERT gives the column, or null. */
    default Expression getBinding() {
        return null;
    }

    default boolean hasBinding() {
        return this.getBinding() != null;
    }
}
