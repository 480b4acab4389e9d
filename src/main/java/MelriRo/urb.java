package MelriRo;

import java.util.regex.Pattern;

/**
 * Wildcard matching: '*' any characters, '?' one character.
 */
class urb {

	public static boolean e(String name, String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return name.matches(regex.toString());
	}
}
