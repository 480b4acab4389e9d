package MelriRo;

import java.nio.charset.Charset;

/**
 * The charset a component uses for text. Until one is set, mode decides: 1 (Japanese locale)
 * uses Shift_JIS, any other mode UTF-8. Unless allowUnknown, only charsets the JVM supports
 * can be set (an empty name goes back to the default).
 */
public class CharsetOptions {

   private final boolean allowUnknown;
   private String charset = "";
   private int mode;

   public CharsetOptions(boolean allowUnknown) {
      this.allowUnknown = allowUnknown;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public int getMode() {
      return this.mode;
   }

   public void setCharset(String charset) {
      if (!this.allowUnknown && charset.length() > 0) {
         try {
            Charset.forName(charset);
         } catch (IllegalArgumentException e) {
            throw new ComponentException(202, "Unsupported charset \"" + charset + "\".");
         }
      }
      this.charset = charset;
   }

   public String getCharset() {
      if (this.charset.length() > 0) {
         return this.charset;
      }
      return this.mode == 1 ? "Shift_JIS" : "UTF-8";
   }
}
