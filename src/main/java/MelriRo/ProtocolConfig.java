package MelriRo;

/**
 * Configuration a protocol's messages and loggers are handed.
 */
class ProtocolConfig {

    boolean debug;

    public boolean isDebugEnabled() {
        return debug;
    }
}
