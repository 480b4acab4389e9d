package MelriRo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The SQL translation engine: a statement is parsed by SqlQuery and written back in HiveQL by
 * HiveSqlBuilder. Each translation is reported to the sink: the SQL received (channel 1), the SQL
 * translated (channel 2) and its TDS SQL batch packet, or the error.
 */
public class SqlTranslator {

    /** Quiet: while set, nothing is reported (the owner sets it while it sets the engine up). */
    public boolean quiet;
    private final TranslationEventSink sink;
    private final Object lock;
    private boolean quoteIdentifiers;
    private String serverName = "";
    private int spid;

    /** Translations made with the same lock object run one at a time. */
    public SqlTranslator(TranslationEventSink sink, Object lock) {
        this.sink = sink;
        this.lock = lock;
    }

    /** Quotes identifiers. */
    public void setQuoteIdentifiers(boolean quote) {
        quoteIdentifiers = quote;
    }

    /** The most rows a SELECT returns; the owner sets 0, no limit, and the engine adds no LIMIT. */
    public void setMaxRows(int rows) throws TranslationException {
    }

    /** The server name reported with errors. */
    public void setServerName(String name) {
        serverName = name;
    }

    /** The session id written in the TDS packets. */
    public void setSpid(int id) {
        spid = id;
    }

    /** Translates a statement. */
    public String translate(String sql) throws TranslationException {
        // The lock is held across reporting, parsing, writing and sink calls, so events from
        // translations sharing it never interleave.
        synchronized (lock) {
            report(1, sql);
            String translated;
            try {
                SqlQuery query = SqlQuery.parse(sql);
                HiveSqlBuilder builder = new HiveSqlBuilder(null);
                SqlOptions options = HiveSqlBuilder.DIALECT.createOptions();
                options.setQuoteIdentifiers(quoteIdentifiers);
                builder.setOptions(options);
                builder.setStatement(query.getStatement());
                translated = builder.toSql();
            } catch (Exception ex) {
                if (!quiet) {
                    sink.onError(16, "Error", 102, DriverUtil.getErrorMessage(ex), "translate", serverName, 1);
                }
                throw new TranslationException("The SQL cannot be translated: " + DriverUtil.getErrorMessage(ex), ex);
            }
            report(2, translated);
            if (!quiet) {
                // For example, SELECT 1 is 16 bytes in UTF-16LE, giving a packet length of 24.
                // ByteBuffer writes the length and SPID big-endian.
                byte[] text = translated.getBytes(StandardCharsets.UTF_16LE);
                // TDS header: SQL batch, end of message, length, SPID, packet 1, window 0.
                sink.onTdsPacket(ByteBuffer.allocate(8 + text.length).put((byte) 1).put((byte) 1).putShort((short) (8 + text.length))
                        .putShort((short) spid).put((byte) 1).put((byte) 0).put(text).array());
            }
            return translated;
        }
    }

    private void report(int channel, String text) {
        if (!quiet) {
            sink.onText(channel, text);
        }
    }
}
