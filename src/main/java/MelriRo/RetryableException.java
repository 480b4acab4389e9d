package MelriRo;

/**
 * An error after which the request may be repeated: an invalid session, or ("Transport") a broken connection.
 */
public class RetryableException extends ProviderException {

	private String errorType;
	private int retryDelay;

	public RetryableException(String message) {
		this(null, message);
	}

	public RetryableException(String errorType, String message) {
		super("RetryableException", message);
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}

	/** Milliseconds to wait before retrying; 0 for the configured delay. */
	public int getRetryDelay() {
		return retryDelay;
	}
}
