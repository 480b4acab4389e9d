/*
 * Escapes XML's five special characters, replacing '&' first so the entities it produces stay
 * intact.
 */
package MelriRo;

public class TextUtil extends StringUtil {

    public static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
