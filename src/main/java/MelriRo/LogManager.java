/*
 * Provides one shared PrintWriter over standard error through a single instance created when the
 * class loads.
 */
package MelriRo;

import java.io.PrintWriter;

/**
 * Holds the product's log.
 */
public class LogManager {

    private static final LogManager instance = new LogManager();

    /**
     * This writer does not flush automatically, so output appears only after a flush or a full
     * buffer.
     */
    private final PrintWriter log = new PrintWriter(System.err);

    public static LogManager getInstance() {
        return instance;
    }

    public PrintWriter getLog() {
        return log;
    }
}
