/*
 * Checked exception whose message is formed as "code: message".
 */
package MelriRo;

public class DriverException extends Exception {

    public DriverException(String code, String message) {
        super(code + ": " + message);
    }
}
