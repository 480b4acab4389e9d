package MelriRo;

/**
 * Settings of the whole process, given as system properties named "MelriRo." + setting name.
 */
public class GlobalSettings {

	public static String get(String name) {
		return System.getProperty("MelriRo." + name);
	}
}
