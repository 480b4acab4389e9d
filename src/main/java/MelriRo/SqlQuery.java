package MelriRo;

import java.util.ArrayList;
import java.util.List;

/**
 * An SQL text and, when parsed, its statement. SELECT, INSERT and DELETE are taken apart; other statements
 * are kept as RawSql. A query made with new SqlQuery(text) is not parsed and runs as written.
 */
public class SqlQuery {
    private String sql;
    private SqlStatement statement;
    private CommandType commandType;
    List<ValueExpression> parameters = new ArrayList<>();

    public SqlQuery(String sql) {
        this.sql = sql;
        this.commandType = CommandType.of(sql);
    }

    public static SqlQuery parse(String sql) throws Exception {
        return parse(sql, null);
    }

    public static SqlQuery parse(String sql, ParseOptions options) throws Exception {
        SqlQuery query = new SqlQuery(sql);
        SqlParser parser = new SqlParser(sql, query.parameters);
        query.statement = parser.parseStatement(query.commandType);
        return query;
    }

    public String getSql() {
        return this.sql;
    }

    public SqlStatement getStatement() {
        return this.statement;
    }

    public CommandType getCommandType() {
        return this.commandType;
    }

    public SelectStatement getSelect() {
        return this.statement instanceof SelectStatement ? (SelectStatement) this.statement : null;
    }

    public InsertStatement getInsert() {
        return this.statement instanceof InsertStatement ? (InsertStatement) this.statement : null;
    }

    public DeleteStatement getDelete() {
        return this.statement instanceof DeleteStatement ? (DeleteStatement) this.statement : null;
    }

    /** Queries of the same text are one batch. */
    @Override
    public boolean equals(Object other) {
        return other instanceof SqlQuery && ((SqlQuery) other).sql.equals(this.sql);
    }

    @Override
    public int hashCode() {
        return this.sql.hashCode();
    }
}
