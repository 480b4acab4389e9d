package MelriRo;

/**
 * A socket operation failed; system errors read "System error: ..." followed by the system's message.
 */
public class SocketError extends Exception {

	public SocketError(String message, Throwable cause) {
		super(message, cause);
	}
}
