package MelriRo;

import java.util.Vector;

/**
 * Registry of name aliases defined in the current statement.
 */
public class NameAliasRegistry {

	private Vector<AliasEntry> entries = new Vector();
	
	/**
	 * Constructor
	 */
	public NameAliasRegistry() {
	}
	
	/**
	 * Checks whether there is an entry for the specified name.
	 * @param name Name to check whether there is an entry for.
	 * @return true/false.
	 */
	public boolean containsName(String name) {
		// A null or unmatched name makes findEntry return null.
		return entries.contains(findEntry(name));
	}
	
	/**
	 * Finds values for the given key if they are available.
	 * @param cmp Element to get values for. The element may occur 
	 * either on the left or on the right side of entries.
	 * @return Values of all matching entries, or null if there are none.
	 */
	private String[] findValues(String cmp) {
		final Vector result = new Vector();
		for (AliasEntry entry:entries) {
			// Values of every entry matching by name or by alias are collected in the order the
			// entries were added. The argument must already be normalized.
			if (cmp.equals(entry.getName()) || cmp.equals(entry.getAlias())) {
				result.addAll(entry.getValues());
			}
		}
		return result.isEmpty() ? null : (String[])result.toArray(new String[result.size()]);
	}
	
	/**
	 * Gets first value for the given name
	 * @param name Name to find the first value for.
	 * @return Not null if object has been found, null otherwise.
	 */
	public String firstValue(String name) {
		// A null name gives null without a lookup. The first value comes from the earliest added
		// matching entry.
		final String[] result = (name == null) ? null : findValues(DriverUtil.normalize(name));
		return (result == null) ? null : result[0];
	}
	
	/**
	 * Looks up for the specified name alias.
	 * @param name Name to find an entry for.
	 * @return Entry in the register or null, if the name hasn't been found.
	 */
	private AliasEntry findEntry(String name) {
		if (name == null) return null;
		final String cmp = DriverUtil.normalize(name);
		for (AliasEntry entry : entries) {
			// Only the first entry matching by name or by alias is returned.
			if (cmp.equals(entry.getName()) || cmp.equals(entry.getAlias())) {
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Adds an entry to the registry
	 * @param entry Entry to add.
	 */
	void addEntry(AliasEntry entry) {
		entries.add(entry);
	}
}
