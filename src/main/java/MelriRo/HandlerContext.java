package MelriRo;

/**
 * Receives the entries of a listing.
 */
interface HandlerContext {
   void addEntry(String name, boolean folder, long size, String timestamp, String description);
}
