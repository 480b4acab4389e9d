package MelriRo;

/**
 * Builds cache keys.
 */
class KeyUtil {

	/** Joins names into a key; a missing name differs from an empty one. */
	public static String join(String... parts) {
		final StringBuilder key = new StringBuilder();
		for (String part : parts) {
			key.append((part == null) ? "\u0000" : part).append('\u0001');
		}
		return key.toString();
	}
}
