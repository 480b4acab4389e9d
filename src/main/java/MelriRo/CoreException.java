package MelriRo;

/**
 * Error of the driver core; code names where it comes from (the message is left as given).
 */
public class CoreException extends Exception {

	public CoreException(String code, String message, Throwable cause) {
		super(message, cause);
	}
}
