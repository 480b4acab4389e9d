package MelriRo;

/**
 * Lets the caller of a failed request ask the provider to recover before it retries.
 */
public interface ErrorRecovery {

	/** Recovers from the error if it can; true when the request may be repeated. */
	boolean canRetry(Exception error);

	void onRetryFailed(Exception error);
}
