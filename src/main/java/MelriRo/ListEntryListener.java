package MelriRo;

/**
 * Called once per entry of a listing, with its folder, name, ownership, kind and size.
 */
interface ListEntryListener {
   // kind 1 is a folder, 2 a link, 0 a file
   void onListEntry(String folder, String name, String owner, String group, int kind, String attributes, String timestamp, long size, String linkTarget, boolean hidden);
}
