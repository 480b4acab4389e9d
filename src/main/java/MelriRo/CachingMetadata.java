/*
 * Memoizes column and function metadata lookups for each catalog, schema and name-pattern triple,
 * and delegates to MetadataSource only on a miss. Entries live as long as this object and are
 * never evicted or refreshed.
 */
package MelriRo;

import java.util.Hashtable;

class CachingMetadata extends MetadataSource {
    
    private final Hashtable<String, ColumnSnapshot> columnCache = new Hashtable<String, ColumnSnapshot>();

    private final Hashtable<String, FunctionInfo[]> functionCache = new Hashtable<String, FunctionInfo[]>();

    public CachingMetadata(ConnectionSettings settings) {
        super(settings);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        // KeyUtil joins the three arguments into one key, so repeated calls with the same patterns
        // hit the same entry.
        String key = KeyUtil.join(catalog, schemaPattern, tableNamePattern);

        if (columnCache.containsKey(key)) {
            return columnCache.get(key).getColumns();
        }

        ColumnInfo[] columns = super.getColumns(catalog, schemaPattern, tableNamePattern);
        // Columns are stored wrapped in a ColumnSnapshot, while function arrays are stored as
        // returned.
        columnCache.put(key, new ColumnSnapshot(columns));

        return columns;
    }

    @Override
    public FunctionInfo[] getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws Exception {
        String key = KeyUtil.join(catalog, schemaPattern, functionNamePattern);

        if (functionCache.containsKey(key)) {
            return functionCache.get(key);
        }

        FunctionInfo[] functions = super.getFunctions(catalog, schemaPattern, functionNamePattern);
        functionCache.put(key, functions);

        return functions;
    }

}
