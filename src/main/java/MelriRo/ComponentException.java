package MelriRo;

/**
 * An error of a component, with its error code.
 */
public class ComponentException extends RuntimeException {

   private final int code;

   public ComponentException(int code, String message) {
      super(message);
      this.code = code;
   }

   // Wraps another error, which has no code of its own (-1).
   public ComponentException(Exception cause) {
      super(cause.getMessage(), cause);
      this.code = -1;
   }

   public int getCode() {
      return this.code;
   }
}
