package MelriRo;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocaleUtils {

	/**
	 * Gets the locale of a culture name such as "en-US" or "de_DE".
	 * @return The default locale for an empty name.
	 * @throws CoreException if the name is not a culture
	 */
	public static Locale toLocale(String cultureName) throws CoreException {
		if (Utils.isNullOrEmpty(cultureName)) return Locale.getDefault();
		final Locale locale = Locale.forLanguageTag(cultureName.trim().replace('_', '-'));
		if (locale.getLanguage().length() == 0) {
			throw new CoreException("LocaleUtils", "Unknown culture: " + cultureName, null);
		}
		return locale;
	}
}
