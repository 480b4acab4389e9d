package MelriRo;

/**
 * Exception carrying the name of the context in which an error occurred.
 */
public class ContextException extends Exception {

    private String context;
    private String detailMessage;

    public ContextException(String context, String detailMessage) {
        super(detailMessage);

        this.context = context;

        // A null context becomes empty, so getMessage reads " -- message" instead of "null --
        // message".
        this.detailMessage = (context == null ? "" : context) + " -- " + detailMessage;
    }

    @Override
    public String getMessage() {
        return detailMessage;
    }
}
