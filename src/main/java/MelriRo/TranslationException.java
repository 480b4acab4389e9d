package MelriRo;

/**
 * An error of the SQL translation engine.
 */
public class TranslationException extends Exception {

    public TranslationException(String message, Throwable cause) {
        // Keeps the engine's error as the cause.
        super(message, cause);
    }
}
