package MelriRo;

import java.util.Map;

/**
 * The connection settings of the request the current thread serves.
 */
public class ConnectionContext {

    private static final ThreadLocal<ConnectionContext> current = new ThreadLocal<>();

    final Map<String, String> settings;

    public ConnectionContext(Map<String, String> settings) {
        this.settings = settings;
        current.set(this);
    }

    public static ConnectionContext current() {
        return current.get();
    }
}
