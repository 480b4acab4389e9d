package MelriRo;

/**
 * An element of a script (such as its model, or the element an error is raised for),
 * with the schema of the values it takes.
 */
public class ScriptElement {

	private final String name;
	private final SchemaInfo schema;

	public ScriptElement(String name, SchemaInfo schema) {
		this.name = name;
		this.schema = schema;
	}

	public SchemaInfo getSchema() {
		return schema;
	}

	@Override
	public String toString() {
		return name;
	}
}
