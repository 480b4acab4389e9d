/*
 * Builds ColumnInfo values for select columns. derive re-homes an existing column under a new
 * index, table, alias, name and label. It carries over its type, size, nullability, key and remark
 * data and resets the rest.
 */
package MelriRo;

import java.util.List;

/**
 * The column description of a select column; derive gives a copy under other names.
 */
public class ColumnInfoImpl extends ColumnDescriptor {

    public ColumnInfoImpl(int index, String catalog, String schema, String table, String tableAlias, String name,
            String label, int sqlType, int subType, int columnSize, int decimalDigits, int radix, boolean autoIncrement,
            boolean readOnly, boolean caseSensitive, boolean nullable, boolean computed, boolean primaryKey,
            boolean generated, String remarks, String foreignKey, List<String> tags) {
        super(index, catalog, schema, table, tableAlias, name, label, sqlType, subType, columnSize, decimalDigits, radix,
                autoIncrement, readOnly, caseSensitive, nullable, computed, primaryKey, generated, remarks, foreignKey, tags);
    }

    /** base at another index, with other table, alias, column name and label. */
    public static ColumnInfo derive(int index, String tableName, String tableAlias, String columnName, String label, ColumnInfo base) {
        // Takes catalog, schema, sqlType, nullable, primaryKey, remarks and foreignKey from base,
        // with base.length as columnSize and base.scale as decimalDigits. subType and radix become
        // 0, the other flags false, and tags null.
        ColumnInfoImpl info = new ColumnInfoImpl(index, base.catalog, base.schema, tableName, tableAlias, columnName, label,
                base.sqlType, 0, base.length, base.scale, 0, false, false, false, base.nullable, false, base.primaryKey,
                false, base.remarks, base.foreignKey, null);
        // precision and properties are not constructor arguments, so they are copied from base
        // after construction.
        info.precision = base.precision;
        info.properties = base.properties;
        return info;
    }
}
