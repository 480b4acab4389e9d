/*
 * An ArrayList of ColumnInfo with index accessors. getColumn throws for an index outside 0 to
 * columnCount()-1.
 */
package MelriRo;

import java.util.ArrayList;

/**
 * The columns of one table.
 */
public class ColumnList extends ArrayList<ColumnInfo> {

    public int columnCount() {
        return this.size();
    }

    public ColumnInfo getColumn(int index) {
        return this.get(index);
    }
}
