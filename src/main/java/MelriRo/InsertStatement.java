package MelriRo;

/**
 * INSERT INTO table (columns) VALUES (...), (...). Each column is bound to its value in the first row.
 * INSERT INTO table (columns) SELECT ... has its select and no rows.
 */
public class InsertStatement extends SqlStatement {
    NodeList<SelectColumn> columns = new NodeList<>();
    NodeList<Expression[]> rows = new NodeList<>();
    SelectStatement select;

    public InsertStatement(TableReference table) {
        this.table = table;
    }

    public NodeList<SelectColumn> getColumns() {
        return this.columns;
    }

    public NodeList<Expression[]> getRows() {
        return this.rows;
    }
}
