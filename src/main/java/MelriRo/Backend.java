package MelriRo;

/**
 * Data backend a query's joins run against.
 */
interface Backend {
}
