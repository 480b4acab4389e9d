package MelriRo;

/**
 * A key of a table (Hive reports none through this provider).
 */
public class KeyInfo {
}
