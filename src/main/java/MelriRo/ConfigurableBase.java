/*
 * Shared base for components that hold charset options, a synchronization lock and one pending
 * error or warning. The constructor requires a non-null lock and derives the charset mode from the
 * default locale. setError records only the first error until it is cleared with null, and
 * throwPendingError rethrows it and clears it. configure wraps a setting in a ConfigParam, and
 * processConfig then reads or writes one known property.
 */
package MelriRo;

import java.io.File;
import java.util.Locale;

public class ConfigurableBase {
   public boolean closed = false;
   protected CharsetOptions options;
   protected ComponentException pendingError;
   protected ComponentException pendingWarning;
   protected boolean terminated;
   protected Object lock;
   public static final byte[] EMPTY_BYTES;
   public static final char[] EMPTY_CHARS;
   public static final byte[] CR_BYTES;
   public static final byte[] LF_BYTES;
   public static final byte[] CRLF_BYTES;
   public static final byte[] DOUBLE_CRLF_BYTES;
   public static String LINE_SEPARATOR;
   public static byte[] LINE_SEPARATOR_BYTES;
   public static String FILE_SEPARATOR;
   /**
    * Static, so every instance shares it; it defaults to true except on a Dalvik VM, and config
    * keys can change it at runtime.
    */
   public static boolean usePlatformSecurityApi;
   public static boolean debugEnabled;

   static {
      EMPTY_BYTES = new byte[0];
      EMPTY_CHARS = new char[0];
      CR_BYTES = new byte[1];
      LF_BYTES = new byte[1];
      CRLF_BYTES = new byte[2];
      DOUBLE_CRLF_BYTES = new byte[4];
      usePlatformSecurityApi = true;
      CR_BYTES[0] = 13;
      LF_BYTES[0] = 10;
      CRLF_BYTES[0] = 13;
      CRLF_BYTES[1] = 10;
      DOUBLE_CRLF_BYTES[0] = 13;
      DOUBLE_CRLF_BYTES[1] = 10;
      DOUBLE_CRLF_BYTES[2] = 13;
      DOUBLE_CRLF_BYTES[3] = 10;
      // Falls back to CRLF when the property is absent.
      LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
      LINE_SEPARATOR_BYTES = StringUtil.toBytes(LINE_SEPARATOR);
      FILE_SEPARATOR = File.separator;
      String vmName = System.getProperty("java.vm.name");
      if (vmName != null && vmName.equalsIgnoreCase("Dalvik")) {
         usePlatformSecurityApi = false;
      }

      debugEnabled = false;
   }

   protected ConfigurableBase(Object lock) {
      this.options = new CharsetOptions(false);
      this.pendingError = null;
      this.pendingWarning = null;
      this.terminated = false;
      // Set to null first so that setLock does the check; a null argument throws
      // ComponentException 202 and construction fails.
      this.lock = null;
      this.setLock(lock);
      this.setCharsetMode(this.getLocaleMode());
   }

   public void setLock(Object lock) {
      if (lock == null) {
         throw new ComponentException(202, "Synchronization object cannot be null.");
      } else {
         this.lock = lock;
      }
   }

   /**
    * Returns 1 only for the Japan or Japanese locale, otherwise 0; for example ja_JP gives 1 and
    * en_US gives 0.
    */
   protected int getLocaleMode() {
      Locale locale = Locale.getDefault();
      if (!locale.equals(Locale.JAPAN) && !locale.equals(Locale.JAPANESE)) {
         return 0;
      } else {
         return 1;
      }
   }

   public void setCharsetMode(int mode) {
      this.options.setMode(mode);
   }

   public int getCharsetMode() {
      return this.options.getMode();
   }

   public void setCharset(String charset) {
      this.options.setCharset(charset);
   }

   public String getCharset() {
      return this.options.getCharset();
   }

   /**
    * Keeps only the first error: a later non-null error is ignored while one is pending, and null
    * clears it. Exceptions that are not ComponentException are wrapped.
    */
   public void setError(Exception error) {
      synchronized(this.lock) {
         if (error == null) {
            this.pendingError = null;
         } else if (this.pendingError == null) {
            this.pendingError = error instanceof ComponentException ? (ComponentException)error : new ComponentException(error);
         }

      }
   }

   /**
    * The finally block clears the field as the throw propagates, so each pending problem is thrown
    * once. A warning is thrown only when no error is pending.
    */
   protected void throwPendingError() throws ComponentException {
      synchronized(this.lock) {
         if (this.pendingError != null) {
            try {
               throw this.pendingError;
            } finally {
               this.pendingError = null;
            }
         } else if (this.pendingWarning != null) {
            try {
               throw this.pendingWarning;
            } finally {
               this.pendingWarning = null;
            }
         }
      }
   }

   /**
    * A valueless param reads the current value as text; otherwise the value is set and an empty
    * string is returned. Unknown keys throw code 202.
    */
   protected String processConfig(ConfigParam param) throws ComponentException {
      if (param.keyMatches("UsePlatformSecurityAPI")) {
         if (param.isValueless()) {
            return "" + usePlatformSecurityApi;
         }

         usePlatformSecurityApi = param.getBooleanValue();
      } else if (param.keyMatches("UseManagedSecurityAPI")) {
         if (param.isValueless()) {
            return "" + !usePlatformSecurityApi;
         }

         usePlatformSecurityApi = !param.getBooleanValue();
      } else if (!param.keyMatches("charset") && !param.keyMatches("encoding")) {
         if (!param.keyMatches("charsetmode")) {
            throw new ComponentException(202, "Unknown config property name \"" + param.getKey() + "\".");
         }

         if (param.isValueless()) {
            return "" + this.getCharsetMode();
         }

         this.setCharsetMode(param.getIntValue());
      } else {
         if (param.isValueless()) {
            return this.getCharset();
         }

         this.setCharset(param.getValueText());
      }

      return "";
   }

   public String configure(String setting) throws ComponentException {
      return this.processConfig(new ConfigParam(setting));
   }

   /**
    * Empty hook that reportStatus routes through, so only subclasses that override it receive
    * status.
    */
   public void setStatus(int code, String message) {
   }

   public void reportStatus(ComponentException error) {
      // A null error means success and is reported as code 0 with "OK".
      if (error != null) {
         this.setStatus(error.getCode(), error.getMessage());
      } else {
         this.setStatus(0, "OK");
      }

   }
}
