package MelriRo;

/**
 * The user a session runs for; a session handle keeps it as its policy.
 */
public class SessionUser {
}
