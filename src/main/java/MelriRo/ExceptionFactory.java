package MelriRo;

import java.text.MessageFormat;

/**
 * Makes the errors of the engine's components.
 */
class ExceptionFactory {

	/**
	 * Creates an error.
	 * @param component Component raising the error, used as the error code
	 * @param message Message pattern with {0}-style arguments
	 * @param args Arguments of the message
	 */
	public static Exception create(String component, String message, Object[] args) {
		return new ScriptError(component, MessageFormat.format(message, args), null);
	}
}
