package MelriRo;

/**
 * Matches names ignoring case.
 */
class NameMatcher {

	public static boolean matches(String pattern, String name) {
		return pattern.equalsIgnoreCase(name);
	}
}
