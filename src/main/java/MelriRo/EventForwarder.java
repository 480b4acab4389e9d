/*
 * Adapts raw list-entry callbacks into receiver entries, and counts as active only while a target
 * is set and not interrupted.
 */
package MelriRo;

class EventForwarder extends ListEntryHandler implements ListEntryListener {
   private ListingOwner target;

   public EventForwarder(HandlerContext context) {
      super(context);
   }

   public void setTarget(ListingOwner target) {
      this.target = target;
   }

   @Override
   protected boolean isActive() {
      return this.target != null && !this.target.isInterrupted();
   }

   @Override
   public void onListEntry(String folder, String name, String owner, String group, int kind, String attributes, String timestamp, long size, String linkTarget, boolean hidden) {
      // Passes on only the name, a directory flag (kind 1), size and timestamp; the other fields
      // are dropped.
      if (this.receiver != null) {
         this.receiver.addEntry(name, kind == 1, size, timestamp, "");
      }

   }
}
