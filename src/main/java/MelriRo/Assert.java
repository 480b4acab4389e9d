/*
 * Throws IllegalStateException when a condition is false, with the given message or "Assertion
 * failed".
 */
package MelriRo;

/**
 * Checks of internal conditions.
 */
public class Assert {

	public static void check(boolean condition) {
		check(condition, "Assertion failed");
	}

	public static void check(boolean condition, String message) {
		if (!condition) throw new IllegalStateException(message);
	}
}
