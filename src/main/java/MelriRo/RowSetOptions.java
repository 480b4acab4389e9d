package MelriRo;

/**
 * Options a consumer may hand to a row set; the Thrift row sets take none.
 */
public class RowSetOptions {
}
