package MelriRo;

/**
 * A command of the Hive provider. A native query (the SQL inside NativeQuery('...')) runs as written, as
 * does every query when the connection sets QueryPassthrough.
 */
public class HiveCommand implements Command {
    private CommandRequest request;
    private boolean passthrough;

    public HiveCommand(ConnectionConfig config, CommandRequest request) {
        this.request = request;
        this.passthrough = BoolParser.parseBoolean(config.getProperty("QueryPassthrough"), false);
    }

    public void setNativeQuery(boolean nativeQuery) {
        this.passthrough = this.passthrough || nativeQuery;
    }

    @Override
    public CommandRequest getRequest() {
        return this.request;
    }

    @Override
    public boolean isPassthrough() {
        return this.passthrough;
    }
}
