package MelriRo;

/**
 * The helper an ObjectTable hands out (getHelper).
 */
class ObjectTableHelper {
}
