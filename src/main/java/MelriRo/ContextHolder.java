package MelriRo;

/**
 * Holder a delegating context is attached to.
 */
interface ContextHolder {
}
