package MelriRo;

import java.util.Hashtable;

/**
 * Maps the names a server gives result columns and tables back to those of the query: Hive calls an
 * unnamed expression column _c0, _c1, ... and may prefix columns with their table alias.
 */
public class ResultProcessor {
    /** table names and aliases (lower case) to table names */
    public Hashtable<String, String> tableNames = new Hashtable<>();
    private Hashtable<String, String> columnNames = new Hashtable<>();

    void addColumn(String serverName, String name) {
        this.columnNames.put(serverName.toLowerCase(), name);
    }

    void addTable(TableReference table) {
        this.tableNames.put(table.getName().toLowerCase(), table.getName());
        if (table.hasAlias()) {
            this.tableNames.put(table.getAlias().toLowerCase(), table.getName());
        }
    }

    public String mapColumnName(String name) {
        String mapped = name == null ? null : this.columnNames.get(name.toLowerCase());
        return mapped == null ? name : mapped;
    }

    public String mapTableName(String name) {
        String mapped = name == null ? null : this.tableNames.get(name.toLowerCase());
        return mapped == null ? name : mapped;
    }
}
