/*
 * Holds transport settings as lists of text values per name, with names lower-cased when
 * ignoreCase is set. put appends, setProperty replaces, and the getters read the first value, the
 * count or a value by position.
 */
package MelriRo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Settings handed to a transport. A setting may hold several values (put adds one, setProperty replaces them).
 */
public class ConnectionProperties {

	/** the application protocol the transport carries */
	private ProtocolName protocol;
	private boolean ignoreCase;
	private Hashtable<String, Vector<String>> settings = new Hashtable<String, Vector<String>>();

	public ConnectionProperties(ProtocolName protocol, boolean ignoreCase) {
		this.protocol = protocol;
		this.ignoreCase = ignoreCase;
	}

	private String key(String name) {
		return ignoreCase ? name.toLowerCase() : name;
	}

	public void put(String name, String value) {
		// Null values are skipped, and duplicates are kept in order.
		if (value != null)
			settings.computeIfAbsent(key(name), k -> new Vector<String>()).add(value);
	}

	public void setProperty(String name, Object value) {
		// Removing first makes this a replace, and a null value just clears the name.
		settings.remove(key(name));
		if (value != null)
			put(name, value.toString());
	}

	public String getSetting(String name) {
		// Returns the first value, or null when the name has none.
		return getSettingCount(name) > 0 ? getSettingAt(name, 0) : null;
	}

	public int getSettingCount(String name) {
		Vector<String> values = settings.get(key(name));
		return values == null ? 0 : values.size();
	}

	public String getSettingAt(String name, int index) {
		// Throws when the name has no values or index is out of range, so check getSettingCount
		// first.
		return settings.get(key(name)).get(index);
	}
}
