/*
 * Turns a parsed statement tree back into SQL text. setStatement copies the statement's table,
 * columns, WHERE and GROUP BY into fields, and the setters may then replace them. toSql picks the
 * writer by statement type, and writeSelect, writeTable, writeExpression and writeOperation
 * recurse through the tree into one StringBuilder. The replacements apply only to the statement
 * given to setStatement; nested selects reached through subqueries, derived tables or UNION use
 * their own parts. Subclasses supply quote, and options must be set before any name is written
 * because quoteIdentifier reads it.
 */
package MelriRo;

/**
 * Writes a parsed statement back as SQL. The table, columns, filter and grouping of the statement can be
 * replaced before writing; its subqueries and UNION members are written as parsed.
 */
public abstract class SqlBuilder {
    /**
     * Read by quoteIdentifier for every name written, so it must be set before toSql or
     * formatExpression runs.
     */
    protected SqlOptions options;
    /**
     * Formats the values of literal expressions; a parameter that has no value is written by its
     * marker instead.
     */
    protected ValueFormatter formatter = new ValueFormatter();
    /**
     * The statement to write; writeSelect compares against it by identity to tell the top select
     * from nested ones.
     */
    private SqlStatement statement;
    /**
     * table, columns, where and groupBy start out as the statement's own parts and may be
     * replaced; only the top select and the INSERT or DELETE target read them.
     */
    protected TableReference table;
    protected NodeList columns;
    private Expression where;
    private NodeList groupBy;

    public void setOptions(SqlOptions options) {
        this.options = options;
    }

    /**
     * Call this before the setters, because it overwrites the parts from the new statement. For a
     * statement that is not a SELECT, columns and groupBy keep their earlier values, and where
     * does too unless the statement is a DELETE.
     */
    public void setStatement(SqlStatement statement) {
        this.statement = statement;
        this.table = statement.getTable();
        if (statement instanceof SelectStatement) {
            this.columns = ((SelectStatement) statement).getColumns();
            this.where = ((SelectStatement) statement).getWhere();
            this.groupBy = ((SelectStatement) statement).getGroupBy();
        } else if (statement instanceof DeleteStatement) {
            this.where = ((DeleteStatement) statement).getWhere();
        }
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public void setColumns(NodeList columns) {
        this.columns = columns;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    public void setGroupBy(NodeList groupBy) {
        this.groupBy = groupBy;
    }

    /**
     * A statement that is not a SELECT, INSERT or DELETE is cast to RawSql and its text is
     * returned unchanged.
     */
    public String toSql() throws Exception {
        StringBuilder sql = new StringBuilder();
        if (this.statement instanceof SelectStatement) {
            this.writeSelect((SelectStatement) this.statement, sql);
        } else if (this.statement instanceof InsertStatement) {
            InsertStatement insert = (InsertStatement) this.statement;
            sql.append("INSERT INTO ");
            this.writeTable(this.table, sql);
            sql.append(' ');
            // The column list is written only when the INSERT named its columns.
            if (insert.getColumns().size() > 0) {
                sql.append('(');
                for (int index = 0; index < insert.getColumns().size(); ++index) {
                    sql.append(index > 0 ? ", " : "").append(this.quoteIdentifier(insert.getColumns().get(index).getName()));
                }

                sql.append(") ");
            }

            // Rows are joined as VALUES (1, 2), (3, 4): the first row opens with VALUES and each
            // later row with a comma.
            for (int index = 0; index < insert.getRows().size(); ++index) {
                sql.append(index > 0 ? ", (" : "VALUES (");
                this.writeList(insert.getRows().get(index), 0, sql);
                sql.append(')');
            }

            // As the parser builds it, an INSERT with a SELECT has no rows, so only the select
            // follows the column list.
            if (insert.select != null) {
                this.writeSelect(insert.select, sql);
            }
        } else if (this.statement instanceof DeleteStatement) {
            sql.append("DELETE FROM ");
            this.writeTable(this.table, sql);
            if (this.where != null) {
                sql.append(" WHERE ");
                this.writeExpression(this.where, sql);
            }
        } else {
            sql.append(((RawSql) this.statement).getText());
        }

        return sql.toString();
    }

    /**
     * Clauses go in the order SELECT, FROM, joins, WHERE, GROUP BY, HAVING, UNION, ORDER BY,
     * LIMIT. The parser leaves the ORDER BY and LIMIT that follow a UNION on its last member.
     * Writing that member recursively before this select's own ORDER BY therefore keeps those
     * clauses at the end of the text.
     */
    private void writeSelect(SelectStatement select, StringBuilder sql) throws Exception {
        boolean top = select == this.statement;
        NodeList columns = top ? this.columns : select.getColumns();
        TableReference table = top ? this.table : select.getTable();
        Expression where = top ? this.where : select.getWhere();
        NodeList groupBy = top ? this.groupBy : select.getGroupBy();
        sql.append(select.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
        for (int index = 0; index < columns.size(); ++index) {
            SelectColumn column = (SelectColumn) columns.get(index);
            sql.append(index > 0 ? ", " : "");
            this.writeExpression((Expression) column, sql);
            // Each column is written as its expression, followed by AS and the alias when it has
            // one; getAlias defaults to getLabel.
            if (column.getAlias() != null) {
                sql.append(" AS ").append(this.quoteIdentifier(column.getAlias()));
            }
        }

        if (table != null) {
            sql.append(" FROM ");
            this.writeTable(table, sql);
        }

        for (SelectStatement.Join join : select.getJoins()) {
            // A comma join is written as ", t"; other joins get their keyword, such as " LEFT
            // OUTER JOIN t".
            sql.append(join.type.equals(",") ? ", " : " " + join.type + " ");
            this.writeTable(join.table, sql);
            if (join.on != null) {
                sql.append(" ON ");
                this.writeExpression(join.on, sql);
            }
        }

        if (where != null) {
            sql.append(" WHERE ");
            this.writeExpression(where, sql);
        }

        // A null or empty grouping list writes no GROUP BY, which also covers setGroupBy(null).
        if (groupBy != null && groupBy.size() > 0) {
            sql.append(" GROUP BY ");
            this.writeList(groupBy.toArray(), 0, sql);
        }

        if (select.getHaving() != null) {
            sql.append(" HAVING ");
            this.writeExpression(select.getHaving(), sql);
        }

        if (select.union != null) {
            sql.append(' ').append(select.union).append(' ');
            this.writeSelect(select.unionSelect, sql);
        }

        for (int index = 0; index < select.getOrderBy().size(); ++index) {
            SortItem item = select.getOrderBy().get(index);
            sql.append(index > 0 ? ", " : " ORDER BY ");
            Expression expression = item.getExpression();
            // a sort item matched to a select column is written by the column's output name
            if (columns.contains(expression) && expression instanceof SelectColumn && ((SelectColumn) expression).getAlias() != null) {
                sql.append(this.quoteIdentifier(((SelectColumn) expression).getAlias()));
            } else if (columns.contains(expression) && expression instanceof ColumnReference && !((ColumnReference) expression).hasBinding()) {
                sql.append(this.quoteIdentifier(((ColumnReference) expression).getName()));
            } else {
                this.writeExpression(expression, sql);
            }

            // Direction and null ordering are appended as parsed, e.g. " DESC NULLS LAST".
            sql.append(item.getDirection() == null ? "" : " " + item.getDirection());
            sql.append(item.getNullOrdering() == null ? "" : " " + item.getNullOrdering());
        }

        if (select.getLimit() != null) {
            sql.append(" LIMIT ").append(select.getLimit());
        }
    }

    /** Names are quoted when the options say so, and always when they would not read back unquoted. */
    protected String quoteIdentifier(String name) {
        // For example, order (a keyword) and my col (which has a space) are always quoted, while
        // Amount stays bare unless the options ask for quoting.
        return this.options.isQuoteIdentifiers() || !SqlParser.isPlainName(name) ? this.quote(name) : name;
    }

    protected abstract String quote(String name);

    /**
     * Writes a table function call, a derived table in parentheses, or catalog.schema.name with
     * null parts skipped, followed by the alias. For example, schema s, table t and alias x give
     * s.t x, with each name quoted as quoteIdentifier decides.
     */
    private void writeTable(TableReference table, StringBuilder sql) throws Exception {
        if (table.isFunction()) {
            this.writeExpression(table.getFunction(), sql);
        } else if (table.subquery != null) {
            sql.append('(');
            this.writeSelect(table.subquery, sql);
            sql.append(')');
        } else {
            for (String part : new String[]{table.getCatalog(), table.getSchema()}) {
                if (part != null) {
                    sql.append(this.quoteIdentifier(part)).append('.');
                }
            }

            sql.append(this.quoteIdentifier(table.getName()));
        }

        if (table.hasAlias()) {
            sql.append(' ').append(this.quoteIdentifier(table.getAlias()));
        }
    }

    /**
     * The from index lets CAST and IN write their operands after the first as a list.
     */
    protected void writeList(Object[] expressions, int from, StringBuilder sql) throws Exception {
        for (int index = from; index < expressions.length; ++index) {
            sql.append(index > from ? ", " : "");
            this.writeExpression((Expression) expressions[index], sql);
        }
    }

    /**
     * Writes one expression on its own, using the same rules as toSql.
     */
    public String formatExpression(Expression expression) throws Exception {
        StringBuilder sql = new StringBuilder();
        this.writeExpression(expression, sql);
        return sql.toString();
    }

    /**
     * Picks the writer by node type; a node that is not a select, value, column or function is
     * cast to Operation.
     */
    protected void writeExpression(Expression expression, StringBuilder sql) throws Exception {
        if (expression instanceof SelectStatement) {
            this.writeSelect((SelectStatement) expression, sql);
        } else if (expression instanceof ValueExpression) {
            ValueExpression value = (ValueExpression) expression;
            // A parameter, which has a marker and no value, is written by its marker, such as ? or
            // @id; once it has a value, the formatted value goes in its place.
            sql.append(value.marker != null && value.getValue() == null ? value.marker : this.formatter.format(value.getValue()));
        } else if (expression instanceof ColumnReference || expression instanceof AllColumns) {
            SelectColumn column = (SelectColumn) expression;
            // A column that holds an expression, such as an aliased computed select item or an
            // INSERT column bound to a value, is written as that expression, with no qualifier or
            // name.
            if (column.hasBinding()) {
                this.writeExpression(column.getBinding(), sql);
                return;
            }

            TableReference table = column.getTable();
            if (table != null) {
                // The qualifier is the alias when the table has one. Otherwise it is
                // catalog.schema.name, written through an alias-free copy so that the alias is not
                // repeated after the name.
                if (table.hasAlias()) {
                    sql.append(this.quoteIdentifier(table.getAlias()));
                } else {
                    this.writeTable(new TableReference(table.getCatalog(), table.getSchema(), table.getName()), sql);
                }
                sql.append('.');
            }

            sql.append(expression instanceof AllColumns ? "*" : this.quoteIdentifier(column.getName()));
        } else if (expression instanceof FunctionColumn) {
            FunctionColumn function = (FunctionColumn) expression;
            // The parser turns COUNT(DISTINCT a) into COUNT(distinct(a)); writing the
            // pseudo-function as DISTINCT with no parentheses restores COUNT(DISTINCT a).
            boolean distinct = function.getName().equalsIgnoreCase("distinct");
            sql.append(distinct ? "DISTINCT " : function.getName() + "(");
            this.writeList(function.getArguments().toArray(), 0, sql);
            sql.append(distinct ? "" : ")");
        } else {
            this.writeOperation((Operation) expression, sql);
        }
    }

    /**
     * Each operator is written by its shape: "()" as parentheses; one-operand NOT, - and EXISTS as
     * a prefix; CASE; CAST; anything else as infix, with the first operand on the left.
     */
    private void writeOperation(Operation operation, StringBuilder sql) throws Exception {
        String operator = operation.operator;
        Expression[] operands = operation.operands;
        if (operator.equals("()")) {
            sql.append('(');
            this.writeExpression(operands[0], sql);
            sql.append(')');
        } else if (operands.length == 1 && (operator.equals("NOT") || operator.equals("-") || operator.equals("EXISTS"))) {
            sql.append(operator.equals("-") ? "-" : operator + " ");
            this.writeExpression(operands[0], sql);
        } else if (operator.equals("CASE")) {
            sql.append("CASE");
            for (int index = 0; index < operands.length; ++index) {
                // For operands [null, w1, t1, e], index 1 gets WHEN, 2 gets THEN and 3, the last
                // odd index, gets ELSE, giving CASE WHEN w1 THEN t1 ELSE e END; a null CASE
                // operand is skipped.
                if (operands[index] != null) {
                    // operands: the CASE operand, then WHEN and THEN pairs, then a lone ELSE
                    sql.append(index == 0 ? " " : index % 2 == 0 ? " THEN " : index + 1 < operands.length ? " WHEN " : " ELSE ");
                    this.writeExpression(operands[index], sql);
                }
            }

            sql.append(" END");
        } else if (operator.startsWith("CAST AS ")) {
            sql.append("CAST(");
            this.writeExpression(operands[0], sql);
            // For operator "CAST AS DECIMAL", substring(4) is " AS DECIMAL", and any size operands
            // follow it, e.g. CAST(a AS DECIMAL(10, 2)).
            sql.append(operator.substring(4));
            if (operands.length > 1) {
                sql.append('(');
                this.writeList(operands, 1, sql);
                sql.append(')');
            }

            sql.append(')');
        } else {
            // "a IS NULL" has one operand, so only the operator follows it. Any IN writes the
            // remaining operands as a parenthesized list, including a subquery, e.g. "a NOT IN (1,
            // 2)". BETWEEN adds its third operand after AND.
            this.writeExpression(operands[0], sql);
            sql.append(' ').append(operator);
            if (operator.endsWith("IN")) {
                sql.append(" (");
                this.writeList(operands, 1, sql);
                sql.append(')');
            } else if (operands.length > 1) {
                sql.append(' ');
                this.writeExpression(operands[1], sql);
            }

            if (operands.length > 2 && operator.endsWith("BETWEEN")) {
                sql.append(" AND ");
                this.writeExpression(operands[2], sql);
            }
        }
    }
}
