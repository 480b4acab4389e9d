package MelriRo;

/**
 * Key of a scope of a script (a statement's context); limits and other attributes are kept per scope.
 */
public class ScopeKey {

	private final String tag;

	public ScopeKey(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
