package MelriRo;

/**
 * How often and after what delay a failed request is retried (RetryCount, RetryDelay in milliseconds).
 */
public class RetrySettings {

	public static int getMaxRetries(ConnectionConfig config) {
		// Defaults to 5 retries when RetryCount is not set.
		return DriverUtil.parseInt(config.getProperty("RetryCount"), 5);
	}

	public static int getRetryDelay(ConnectionConfig config) {
		// Defaults to 1000 ms, one second, between retries.
		return DriverUtil.parseInt(config.getProperty("RetryDelay"), 1000);
	}
}
