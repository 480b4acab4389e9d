package MelriRo;

/**
 * A table of a FROM clause, [catalog.][schema.]name [alias], a table function such as NativeQuery('...'),
 * or a derived table, (SELECT ...) alias, which has no name.
 */
public class TableReference {
    private String catalog;
    private String schema;
    private String name;
    String alias;
    FunctionColumn function;
    SelectStatement subquery;

    public TableReference(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    public String getTableName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public boolean hasAlias() {
        return this.alias != null && this.alias.length() > 0;
    }

    public boolean isFunction() {
        return this.function != null;
    }

    public FunctionColumn getFunction() {
        return this.function;
    }
}
