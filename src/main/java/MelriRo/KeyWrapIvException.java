package MelriRo;

/**
 * An IV that the key wrap cannot use.
 */
public class KeyWrapIvException extends KeyWrapException {

    public KeyWrapIvException(String message) {
        super(message);
    }
}
