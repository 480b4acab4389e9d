package MelriRo;

/**
 * Puts a prefix before names.
 */
class NamePrefixer {

	private final String prefix;

	public NamePrefixer(String prefix) {
		this.prefix = prefix;
	}

	public String apply(String name) {
		return prefix + name;
	}
}
