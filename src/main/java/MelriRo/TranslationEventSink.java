package MelriRo;

/**
 * Receives the events of the SQL translation engine.
 */
public interface TranslationEventSink {

    /** A text event on a channel (1 the SQL received, 2 the SQL translated). */
    void onText(int channel, String text);

    /** The translated batch as a TDS SQL batch packet. */
    void onTdsPacket(byte[] tds);

    /** An error: severity, name, number, message, procedure, server and line, as a TDS ERROR token holds them. */
    void onError(int flag, String name, int value1, String desc, String callInfo, String desc2, int value2);
}
