package MelriRo;

/**
 * An unchecked wrapper of a translation error.
 */
public class ade extends RuntimeException {

    public ade(uaa cause) {
        super(cause.getMessage(), cause);
    }
}
