package MelriRo;

/**
 * An error of the SQL translation engine.
 */
public class uaa extends Exception {

    public uaa(String message, Throwable cause) {
        super(message, cause);
    }
}
