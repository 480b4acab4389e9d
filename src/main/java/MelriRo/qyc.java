package MelriRo;

/**
 * Connection strings.
 */
public class qyc {

    /**
     * Normalises a connection string: trimmed, surrounding quotes and a "jdbc:name:" prefix removed.
     */
    public static String a(String connectionString) {
        String s = connectionString == null ? "" : connectionString.trim();
        if (s.length() > 1 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
            s = s.substring(1, s.length() - 1).trim();
        }
        if (s.toLowerCase().startsWith("jdbc:")) {
            s = s.substring(s.indexOf(':', 5) + 1);
        }
        return s;
    }
}
