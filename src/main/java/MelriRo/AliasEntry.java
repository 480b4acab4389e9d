package MelriRo;

import java.util.Arrays;
import java.util.List;

/**
 * A name, its alias (both kept normalized, see DriverUtil.normalize) and the values they stand for.
 */
public class AliasEntry {

	private final String name;
	private final String alias;
	private final List<String> values;

	public AliasEntry(String name, String alias, String... values) {
		this.name = DriverUtil.normalize(name);
		this.alias = (alias == null) ? null : DriverUtil.normalize(alias);
		this.values = Arrays.asList(values);
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public List<String> getValues() {
		return values;
	}
}
