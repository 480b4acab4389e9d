package MelriRo;

/**
 * A stored function: a procedure returning a value.
 */
public class FunctionInfo extends ProcedureInfo {
}
