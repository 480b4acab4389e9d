package MelriRo;

import java.util.Map;
import java.util.TreeMap;

/**
 * Settings by name (names are case-insensitive), and the values of the setting keys.
 */
public class SettingSource {

	/**
	 * The case-insensitive order makes lookups ignore case; names that differ only in case
	 * collapse into one entry.
	 */
	private final TreeMap<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Map<SettingKey, String> keys;

	public SettingSource(Map<String, String> settings, Map<SettingKey, String> keys) {
		this.settings.putAll(settings);
		// The keys map is kept as given and must not be null, because lookup reads it directly.
		this.keys = keys;
	}

	/** Gets a setting, null when it is not set. */
	public String get(String name) {
		return settings.get(name);
	}

	/** Gets the value of a setting key, or the default when the key has none. */
	public String lookup(SettingKey key, String defaultValue) {
		final String value = keys.get(key);
		return (value == null) ? defaultValue : value;
	}

	/** Gets a boolean setting, the default when it is not set or not a boolean. */
	public boolean getBoolean(String name, boolean defaultValue) {
		return DriverUtil.parseBoolean(get(name), defaultValue);
	}
}
