package MelriRo;

/**
 * An unchecked wrapper of a translation error.
 */
public class UncheckedTranslationException extends RuntimeException {

    public UncheckedTranslationException(TranslationException cause) {
        // Keeps the translation error's message, so the unchecked error shows the same text.
        super(cause.getMessage(), cause);
    }
}
