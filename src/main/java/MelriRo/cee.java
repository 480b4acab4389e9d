package MelriRo;

/**
 * A command line that cannot be parsed, or a log file that cannot be written.
 */
public class cee extends Exception {

    public cee(String message) {
        super(message);
    }
}
