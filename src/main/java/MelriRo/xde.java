package MelriRo;

/**
 * The daemon's messages. Placeholders {0}, {1}, ... are replaced by the arguments as they are
 * (no MessageFormat: the texts use apostrophes).
 */
public class xde {

    public static String a(String message) {
        return a(message, new Object[0]);
    }

    public static String a(String message, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }

    /** An exception with the message, prefixed by its code when there is one. */
    public static Exception a(String code, String message, Object[] args) {
        return new Exception((code.isEmpty() ? "" : code + ": ") + a(message, args));
    }
}
