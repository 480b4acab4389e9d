/*
 * DELETE statement node: the target table goes into the inherited table field, and where stays
 * null until a filter is assigned.
 */
package MelriRo;

/**
 * DELETE FROM table WHERE filter.
 */
public class DeleteStatement extends SqlStatement {
    Expression where;

    public DeleteStatement(TableReference table) {
        this.table = table;
    }

    public Expression getWhere() {
        return this.where;
    }
}
