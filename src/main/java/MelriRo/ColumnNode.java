package MelriRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A table and its columns as DESC describes them. A column whose Hive type maps to no SQL type
 * (displayType, such as map<string,int>) has no ColumnInfo and is not complete.
 */
public class ColumnNode {
    private ColumnInfo column;
    private String displayType;
    private List<ColumnNode> children = new ArrayList<>();

    public ColumnNode(String name, ColumnInfo column, String displayType) {
        this.column = column;
        this.displayType = displayType;
    }

    public static ColumnNode create(String name) {
        return new ColumnNode(name, null, null);
    }

    public static ColumnNode create(String name, ColumnInfo column) {
        return new ColumnNode(name, column, null);
    }

    public ColumnInfo getColumn() {
        return this.column;
    }

    public String getDisplayType() {
        return this.displayType;
    }

    public boolean isComplete() {
        return this.column != null;
    }

    public void add(ColumnNode child) {
        this.children.add(child);
    }

    public ColumnNode get(int index) {
        return this.children.get(index);
    }

    public int size() {
        return this.children.size();
    }
}
