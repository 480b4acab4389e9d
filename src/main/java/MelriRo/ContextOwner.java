package MelriRo;

/**
 * Owner of statements and execution contexts: a named script and its model.
 */
public class ContextOwner {

	private final String name;
	private final ScriptElement model;

	public ContextOwner(String name, ScriptElement model) {
		this.name = name;
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public ScriptElement getModel() {
		return model;
	}
}
