package MelriRo;

/**
 * A parsed SQL statement and the table it works on.
 */
public abstract class SqlStatement {
    TableReference table;

    public TableReference getTable() {
        return this.table;
    }

    public String getTableName() {
        return this.table == null ? null : this.table.getName();
    }
}
