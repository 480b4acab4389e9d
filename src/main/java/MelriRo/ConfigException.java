package MelriRo;

/**
 * A configuration setting that cannot be parsed.
 */
public class ConfigException extends ComponentException {

   public ConfigException(int code, String message) {
      super(code, message);
   }
}
