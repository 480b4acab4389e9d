/*
 * Holds a result's columns and rows and builds from them an operation that walks the rows with a
 * cursor. build takes the arrays held at that moment, so a later withData does not change an
 * operation already built.
 */
package MelriRo;

import java.util.Vector;

/**
 * Builds a result held in memory: given columns and rows (Object[] each), or none at all.
 */
public class ResultSetBuilder {
    private ColumnInfo[] columns;
    private Vector<Object[]> rows = new Vector<>();

    /** columns: the result's columns, or null for none. */
    public ResultSetBuilder(ProviderContext context, ColumnInfo[] columns) {
        // A null column array becomes an empty one, so getColumnCount gives 0.
        this.columns = columns == null ? new ColumnInfo[0] : columns;
    }

    public ResultSetBuilder empty() {
        this.rows.clear();
        return this;
    }

    public ResultSetBuilder withData(ColumnInfo[] columns, Vector rows) {
        this.columns = columns;
        this.rows = rows;
        return this;
    }

    public StatementOperation build() {
        ColumnInfo[] columns = this.columns;
        Vector<Object[]> rows = this.rows;
        return new StatementOperation() {
            // The cursor starts before the first row; getValue reads the row that next or moveTo
            // last moved to.
            private int row = -1;

            @Override
            public boolean next() {
                return this.moveTo(this.row + 1);
            }

            @Override
            public boolean moveTo(int row) {
                // Capping at the row count stops repeated next calls from running on: with two
                // rows, next gives true, true, then false with row held at 2.
                this.row = Math.min(row, rows.size());
                return this.row >= 0 && this.row < rows.size();
            }

            @Override
            public void close() {
            }

            @Override
            public ColumnInfo[] getColumns() {
                return columns;
            }

            @Override
            public int getColumnCount() {
                return columns.length;
            }

            @Override
            public Object getValue(int column) {
                return rows.get(this.row)[column];
            }
        };
    }
}
