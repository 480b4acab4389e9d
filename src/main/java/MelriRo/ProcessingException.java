package MelriRo;

/**
 * An error met while a writer processes a request.
 */
public class ProcessingException extends DriverException {

    public ProcessingException(String message) {
        super("Processing", message);
    }
}
