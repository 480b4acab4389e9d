package MelriRo;

import java.util.Hashtable;

/**
 * Generates column aliases that fit a length limit and are unique within a scope.
 */
class AliasGenerator {

	/**
	 * Generates an alias for a name. A name over the limit is shortened: its vowels after
	 * the first letter are dropped from the end until it fits (truncate: it is just cut),
	 * then it is cut to the limit. An alias the index already holds gets a number, the
	 * name being cut further so that the number fits.
	 * @param index Aliases already given, keyed scope + "[" + normalized alias + "]"
	 * @param scope Scope of the aliases
	 * @param name Name to generate the alias for
	 * @param limit Length limit, 0 for none
	 * @param truncate Set to cut names without dropping vowels first
	 * @return Unique alias.
	 */
	public static String generate(Hashtable index, NameBuffer scope, String name, int limit, boolean truncate) {
		String base = name;
		if ((limit > 0) && (base.length() > limit)) {
			if (!truncate) base = dropVowels(base, limit);
			if (base.length() > limit) base = base.substring(0, limit);
		}
		String alias = base;
		for (int n = 1; index.containsKey(scope.toText() + "[" + DriverUtil.normalize(alias) + "]"); n++) {
			final String suffix = String.valueOf(n);
			final int keep = (limit > 0) ? Math.min(base.length(), limit - suffix.length()) : base.length();
			alias = base.substring(0, Math.max(keep, 0)) + suffix;
		}
		return alias;
	}

	private static String dropVowels(String name, int limit) {
		final StringBuilder sb = new StringBuilder(name);
		for (int i = sb.length() - 1; (i > 0) && (sb.length() > limit); i--) {
			if ("aeiouAEIOU".indexOf(sb.charAt(i)) >= 0) sb.deleteCharAt(i);
		}
		return sb.toString();
	}
}
