package MelriRo;

/**
 * A stored procedure (Hive has none).
 */
public class ProcedureInfo {
}
