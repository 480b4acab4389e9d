package MelriRo;

/**
 * Connection of the user a session belongs to.
 */
interface UserConnection {
}
