package MelriRo;

/**
 * Scope of generated names: the prefix of their keys in an alias index.
 */
class NameBuffer {

	private final String scope;

	public NameBuffer(String scope) {
		this.scope = scope;
	}

	public String toText() {
		return scope;
	}
}
