package MelriRo;

/**
 * The * of a select list or of COUNT(*), optionally qualified: table.*.
 */
public class AllColumns extends AbstractColumn implements Expression {

    public AllColumns(TableReference table) {
        super(null, null, "*", table, null, null, null);
    }

    @Override
    public Value getValue() {
        return null;
    }

    @Override
    protected AbstractColumn createEmptyCopy() {
        return new AllColumns(this.getTable());
    }
}
