package MelriRo;

/**
 * A command of the Hive provider. A native query (the SQL inside NativeQuery('...')) runs as written.
 */
public class HiveCommand implements Command {
    private CommandRequest request;
    private boolean passthrough;

    public HiveCommand(ConnectionConfig config, CommandRequest request) {
        this.request = request;
    }

    public void setNativeQuery(boolean nativeQuery) {
        this.passthrough = nativeQuery;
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
