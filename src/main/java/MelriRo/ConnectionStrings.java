package MelriRo;

import java.util.Map;

public class ConnectionStrings {

    /**
     * Writes the settings of a connection as "name=value;..." (values holding ';' are quoted).
     */
    public static String format(ConnectionContext context) {
        StringBuilder sb = new StringBuilder();
        if (context != null) {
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
}
