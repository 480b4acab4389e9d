package MelriRo;

/**
 * Small text and number helpers.
 */
public class Utils {

	public static boolean isNullOrEmpty(String s) {
		return StringUtil.isEmpty(s);
	}

	/** An empty value gives the default; a value that is not a number is an error. */
	public static int toInt(String s, int defaultValue) throws CoreException {
		if (isNullOrEmpty(s))
			return defaultValue;
		try {
			// Surrounding spaces are trimmed: " 12 " gives 12.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException ex) {
			throw new CoreException("Utils", "Invalid integer value: " + s, ex);
		}
	}

	/** The message of the error and of its causes. */
	public static String getErrorMessage(Exception ex) {
		StringBuilder text = new StringBuilder(DriverUtil.getErrorMessage(ex));
		// A cause's message is added only when its text is not already there, so a wrapper
		// repeating its cause is not shown twice.
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause())
			if (cause.getMessage() != null && text.indexOf(cause.getMessage()) < 0)
				text.append(": ").append(cause.getMessage());
		return text.toString();
	}

	/** Compares a value's text with a string, ignoring case. */
	public static boolean sameText(Object value, String text) {
		return value != null && value.toString().equalsIgnoreCase(text);
	}

	/** A system property, or the default when it is not set. */
	public static String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/** Like DriverUtil.parseBoolean, but a value that is not a boolean is an error. */
	public static boolean toBoolean(String s, boolean defaultValue) throws CoreException {
		// Parsing with each default agrees only for a recognised boolean; an unrecognised value
		// returns each default, so they differ.
		if (isNullOrEmpty(s) || DriverUtil.parseBoolean(s, true) == DriverUtil.parseBoolean(s, false))
			return DriverUtil.parseBoolean(s, defaultValue);
		throw new CoreException("Utils", "Invalid boolean value: " + s, null);
	}
}
