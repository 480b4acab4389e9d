package MelriRo;

/**
 * Reader of long values that an operation reads in parts (see StatementOperation.readValue).
 */
public interface BlobReader {
}
