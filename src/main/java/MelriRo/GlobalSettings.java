package MelriRo;

/**
 * Settings of the whole process, given as system properties.
 */
public class GlobalSettings {

	public static String get(String name) {
		return System.getProperty(name);
	}
}
