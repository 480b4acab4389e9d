package MelriRo;

public class ParseUtil {

   /**
    * Setting names match regardless of case.
    */
   public static boolean keysMatch(String key1, String key2) {
      return key1.equalsIgnoreCase(key2);
   }

   public static long parseHex(String hex) {
      return Long.parseLong(hex, 16);
   }
}
