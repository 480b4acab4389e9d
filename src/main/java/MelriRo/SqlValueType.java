package MelriRo;

/**
 * Kinds of SQL values: a STRING is written as a quoted literal, a NAME as an identifier.
 */
public enum SqlValueType {
	STRING, NAME
}
