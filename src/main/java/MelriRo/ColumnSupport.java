package MelriRo;

/**
 * Kinds shared by the select columns.
 */
public class ColumnSupport {

    public interface ColumnOption {
        /** How a column's values are fetched: with the row, or later on demand. */
        enum Mode { EAGER, LAZY }
    }

    /** A column that keeps the names of the source column it is bound to. */
    public interface AliasedColumn {
    }
}
