package MelriRo;

/**
 * INSERT INTO table (columns) VALUES (...), (...). Each column is bound to its value in the first row.
 */
public class InsertStatement extends SqlStatement {
    NodeList<SelectColumn> columns = new NodeList<>();
    NodeList<Expression[]> rows = new NodeList<>();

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
