package MelriRo;

/**
 * Message texts with {0}, {1}, ... placeholders.
 */
public class Messages {

	public static String format(String pattern, Object... args) {
		// Every occurrence of {i} is replaced, and a null argument becomes the text "null".
		for (int i = 0; i < args.length; i++)
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		return pattern;
	}

	/** An exception with the message, prefixed by its code when there is one. */
	public static Exception createException(String code, String message, Object[] args) {
		// code must not be null; an empty code gives the bare message.
		return new Exception((code.isEmpty() ? "" : code + ": ") + format(message, args));
	}
}
