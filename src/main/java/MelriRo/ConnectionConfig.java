/*
 * Parses a semicolon-separated name=value connection string in the constructor into a table keyed
 * by lower-cased name. It then builds a logger from the Verbosity setting, with 0 as the default
 * handed to DriverUtil.parseInt.
 */
package MelriRo;

import java.util.Hashtable;

/**
 * The settings of one connection, read from a connection string such as
 * "Server=localhost;Port=10000;AuthScheme=NOSASL". Names are case-insensitive; a value may be quoted.
 */
public class ConnectionConfig {

	private Hashtable<String, String> properties = new Hashtable<String, String>();
	private ProviderLogger logger;

	public ConnectionConfig(String connectionString) {
		int pos = 0;
		while (pos < connectionString.length()) {
			int eq = connectionString.indexOf('=', pos);
			if (eq < 0)
				break;
			String name = connectionString.substring(pos, eq).trim();
			int end;
			String value;
			// A '=' at the very end is treated as followed by ';', so the value is empty.
			char first = eq + 1 < connectionString.length() ? connectionString.charAt(eq + 1) : ';';
			if (first == '"' || first == '\'') {
				// A quoted value runs to the next matching quote, or to the end if unclosed. Any
				// text between the closing quote and the next ';' is dropped: "A='x;y' z;B=1"
				// gives A=x;y and B=1.
				end = connectionString.indexOf(first, eq + 2);
				if (end < 0)
					end = connectionString.length();
				value = connectionString.substring(eq + 2, end);
				end = connectionString.indexOf(';', end);
			} else {
				// The search starts at eq, which is harmless because eq points at '='.
				end = connectionString.indexOf(';', eq);
				value = connectionString.substring(eq + 1, end < 0 ? connectionString.length() : end).trim();
			}
			setProperty(name, value);
			// A missing ';' ends the loop. Trailing text with no '=' also stops it at the top.
			pos = end < 0 ? connectionString.length() : end + 1;
		}
		logger = new ProviderLogger(DriverUtil.parseInt(getProperty("Verbosity"), 0), System.err);
	}

	public String getProperty(String name) {
		return properties.get(name.toLowerCase());
	}

	/**
	 * A null value removes the setting rather than storing it.
	 */
	public void setProperty(String name, String value) {
		if (value == null)
			properties.remove(name.toLowerCase());
		else
			properties.put(name.toLowerCase(), value);
	}

	/** Hive has a single catalog. */
	public String getCatalogName() {
		return "HIVE";
	}

	public ProviderLogger getLogger() {
		return logger;
	}
}
