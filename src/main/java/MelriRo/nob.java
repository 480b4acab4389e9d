package MelriRo;

import java.util.Hashtable;

/**
 * Splits a connection string into its settings.
 */
public class nob {

    /**
     * Parses "name=value;..." into a table; a value may be quoted with ' or " to hold ';'.
     */
    public static Hashtable<String, String> b(String connectionString) {
        Hashtable<String, String> props = new Hashtable<>();
        StringBuilder part = new StringBuilder();
        char quote = 0;
        for (char ch : (connectionString + ";").toCharArray()) {
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                } else {
                    part.append(ch);
                }
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            } else if (ch == ';') {
                int eq = part.indexOf("=");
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
