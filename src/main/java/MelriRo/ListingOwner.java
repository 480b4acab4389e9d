package MelriRo;

/**
 * What runs a listing; a Thread fits.
 */
interface ListingOwner {
   /**
    * Matches Thread.isInterrupted, so a Thread fits this without extra code.
    */
   boolean isInterrupted();
}
