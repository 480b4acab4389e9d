package MelriRo;

/**
 * Protocol settings: the protocol version, the debug flag and the mode.
 */
class SettingsBase
        extends ProtocolConfig {

    int majorVersion;

    int minorVersion;

    int mode;

    protected void initialize(int majorVersion, int minorVersion, boolean debug) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.debug = debug;
    }
}
