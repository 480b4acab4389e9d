package MelriRo;

/**
 * What a command is made from: the query, its parameters, the fetch size and the timeout in seconds.
 */
public class CommandRequest {
    private SqlQuery query;
    private ParameterList parameters;
    private int fetchSize;
    private int timeout;

    public CommandRequest(SqlQuery query, ParameterList parameters, int fetchSize, int timeout) {
        this.query = query;
        this.parameters = parameters;
        this.fetchSize = fetchSize;
        this.timeout = timeout;
    }

    public SqlQuery getQuery() {
        return this.query;
    }

    public ParameterList getParameters() {
        return this.parameters;
    }

    public int getFetchSize() {
        return this.fetchSize;
    }

    public int getTimeout() {
        return this.timeout;
    }
}
