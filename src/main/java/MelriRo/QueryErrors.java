package MelriRo;

import java.text.MessageFormat;

/**
 * Errors about the SQL of a query.
 */
public class QueryErrors {

    /** message may hold {0}, {1}, ... for args. */
    public static ProviderException create(String source, String message, Object[] args) {
        return new ProviderException(source, args.length == 0 ? message : MessageFormat.format(message.replace("'", "''"), args));
    }
}
