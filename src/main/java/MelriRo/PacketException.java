/*
 * Carries a numeric packet error code with its message; the wrapping form appends the
 * IOException's message and keeps it as the cause.
 */
package MelriRo;

import java.io.IOException;

/**
 * An OpenPGP packet error with its code.
 */
public class PacketException extends RuntimeException {

    public final int code;

    public PacketException(int code, String message) {
        super(message);
        this.code = code;
    }

    public PacketException(IOException cause, int code, String message) {
        super(message + " " + cause.getMessage(), cause);
        this.code = code;
    }
}
