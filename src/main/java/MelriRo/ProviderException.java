package MelriRo;

/**
 * Error of the data provider, carrying the server's or driver's message.
 */
public class ProviderException extends CoreException {

	public ProviderException(String code, String message) {
		super(code, message, null);
	}

	public ProviderException(String code, String message, Exception cause) {
		super(code, message, cause);
	}
}
