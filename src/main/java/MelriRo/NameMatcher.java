package MelriRo;

/**
 * Matches names ignoring case; a pattern ending with * matches the names it starts.
 */
class NameMatcher {

	public static boolean matches(String pattern, String name) {
		if (pattern.endsWith("*")) {
			return name.toLowerCase().startsWith(pattern.substring(0, pattern.length() - 1).toLowerCase());
		}
		return pattern.equalsIgnoreCase(name);
	}
}
