package MelriRo;

/**
 * Error of a script; its message starts with the error code and ends with the element it was raised for.
 */
public class ScriptError extends Exception {

	public ScriptError(String code, String message, ScriptElement element) {
		super(code + ": " + message + ((element == null) ? "" : " [" + element + "]"));
	}
}
