/*
 * Pairs a name with a java.sql.Types code and a value, all fixed by the constructor and only read
 * after.
 */
package MelriRo;

/**
 * A named value with its java.sql.Types code.
 */
class TypeEntry {

	private final String name;
	private final int type;
	private final Object value;

	public TypeEntry(String name, int type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
