package MelriRo;

/**
 * SqlBuilder for HiveQL: names quoted with back quotes, values written by the connection's formatter.
 */
public class HiveSqlBuilder extends SqlBuilder {
    public static final Dialect DIALECT = new Dialect();

    public HiveSqlBuilder(HiveConnection connection) {
        this.options = DIALECT.createOptions();
        if (connection != null && connection.context != null) {
            this.formatter = connection.context.getValueFormatter();
        }
    }

    @Override
    protected String quote(String name) {
        return DIALECT.quoteIdentifier(name);
    }

    public String formatValues(NodeList values) throws Exception {
        StringBuilder sql = new StringBuilder();
        this.appendValues(values, sql);
        return sql.toString();
    }

    /** The values of a row, comma separated. */
    public void appendValues(NodeList values, StringBuilder sql) throws Exception {
        this.writeList(values.toArray(), 0, sql);
    }

    /** Names for the result columns of the SELECT last set: Hive calls an unnamed expression column _cN. */
    public ResultProcessor getResultProcessor() throws Exception {
        ResultProcessor processor = new ResultProcessor();
        if (this.table != null && this.table.getName() != null) {
            processor.addTable(this.table);
        }

        for (int index = 0; this.columns != null && index < this.columns.size(); ++index) {
            SelectColumn column = (SelectColumn) this.columns.get(index);
            if (column.getAlias() == null && !(column instanceof ColumnReference && !column.hasBinding())) {
                processor.addColumn("_c" + index, this.formatExpression((Expression) column));
            }
        }

        return processor;
    }

    public static class Dialect {

        public SqlOptions createOptions() {
            SqlOptions options = new SqlOptions();
            options.setQuoteIdentifiers(true);
            return options;
        }

        public String quoteIdentifier(String name) {
            return "`" + name.replace("`", "``") + "`";
        }
    }
}
