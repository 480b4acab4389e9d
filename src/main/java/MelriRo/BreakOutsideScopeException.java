/*
 * Error raised when rsb:break appears outside an enum or call, tied to the offending element.
 */
package MelriRo;

public class BreakOutsideScopeException extends ScriptError {
   public BreakOutsideScopeException(ScriptElement element) {
      super("rsb:break", "rsb:break can only be used within a enum or call", element);
   }
}
