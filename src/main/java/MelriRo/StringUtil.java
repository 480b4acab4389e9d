package MelriRo;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Makes a name usable as an identifier: characters other than letters, digits and '_' become '_',
     * and a name starting with a digit gets a leading '_'.
     */
    public static String normalizeName(String name) {
        String s = name.replaceAll("[^A-Za-z0-9_]", "_");
        return s.length() > 0 && Character.isDigit(s.charAt(0)) ? "_" + s : s;
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The UTF-8 bytes of the text. */
    public static byte[] toBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Equal texts, or both null. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
