package MelriRo;

/**
 * A statement prepared by a provider for execution.
 */
public interface Command {

    CommandRequest getRequest();

    /** True when the SQL runs as written, without being parsed and rebuilt. */
    boolean isPassthrough();
}
