package MelriRo;

/**
 * AES key wrap failure (bad length, integrity check, cipher errors).
 */
public class KeyWrapException extends Exception {

    public KeyWrapException(String message) {
        super(message);
    }
}
