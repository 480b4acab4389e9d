package MelriRo;

/**
 * The helper an ObjectTable hands out (getHelper); the first commit calls nothing on it.
 */
class bgb {
}
