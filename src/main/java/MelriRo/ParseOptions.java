package MelriRo;

/**
 * Options of SqlQuery.parse; none change the SQL the provider parses, so null is passed.
 */
public class ParseOptions {
}
