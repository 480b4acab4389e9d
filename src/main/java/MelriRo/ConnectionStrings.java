/*
 * Static helpers for connection strings. normalize strips wrapping quotes and a jdbc: prefix,
 * parse splits name=value pairs, and format writes a context's settings back the same way. A ';'
 * inside a value is carried by quoting it.
 */
package MelriRo;

import java.util.Hashtable;
import java.util.Map;

public class ConnectionStrings {

    /**
     * Writes the settings of a connection as "name=value;..." (values holding ';' are quoted).
     */
    public static String format(ConnectionContext context) {
        StringBuilder sb = new StringBuilder();
        if (context != null) {
            // Pairs come out in the settings map's iteration order.
            for (Map.Entry<String, String> e : context.settings.entrySet()) {
                String value = e.getValue();
                if (value.indexOf(';') > -1) {
                    value = "'" + value + "'";
                }
                sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Normalises a connection string: trimmed, surrounding quotes and a "jdbc:name:" prefix removed.
     */
    public static String normalize(String connectionString) {
        String s = connectionString == null ? "" : connectionString.trim();
        // The length check keeps a lone quote character from being stripped.
        if (s.length() > 1 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
            s = s.substring(1, s.length() - 1).trim();
        }
        if (s.toLowerCase().startsWith("jdbc:")) {
            // Drops everything up to the second colon: "jdbc:hive:Server=x" gives "Server=x". With
            // no second colon, indexOf returns -1 and the string is kept whole.
            s = s.substring(s.indexOf(':', 5) + 1);
        }
        return s;
    }

    /**
     * Parses "name=value;..." into a table; a value may be quoted with ' or " to hold ';'.
     */
    public static Hashtable<String, String> parse(String connectionString) {
        Hashtable<String, String> props = new Hashtable<>();
        StringBuilder part = new StringBuilder();
        char quote = 0;
        // The appended ';' flushes the last pair.
        for (char ch : (connectionString + ";").toCharArray()) {
            if (quote != 0) {
                // Quote marks are dropped wherever they occur, and a ';' between them is kept:
                // "Server='a;b';Port=1" gives Server=a;b.
                if (ch == quote) {
                    quote = 0;
                } else {
                    part.append(ch);
                }
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            } else if (ch == ';') {
                int eq = part.indexOf("=");
                // Parts without '=' or with an empty name are ignored. Names keep their case, and
                // a later duplicate overwrites an earlier one.
                if (eq > 0) {
                    props.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
                part.setLength(0);
            } else {
                part.append(ch);
            }
        }
        return props;
    }
}
