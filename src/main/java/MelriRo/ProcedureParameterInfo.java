package MelriRo;

/**
 * A parameter of a stored procedure (Hive has none).
 */
public class ProcedureParameterInfo {
}
