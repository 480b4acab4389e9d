package MelriRo;

/**
 * A foreign-key reference between tables (Hive reports none through this provider).
 */
public class ReferenceInfo {
}
