package MelriRo;

/**
 * Turns the lines of a Unix FTP LIST answer into entry events while the handler is active.
 */
abstract class ListEntryHandler implements ListEntryListener {
   protected HandlerContext receiver;

   protected ListEntryHandler(HandlerContext context) {
      this.receiver = context;
   }

   protected abstract boolean isActive();

   // a line such as "drwxr-xr-x 2 owner group 4096 Jan 1 12:00 name"; false once no longer active
   public boolean handleLine(String folder, String line) {
      if (!this.isActive()) {
         return false;
      }

      String[] f = line.trim().split("\\s+", 9);
      if (f.length == 9) {
         String name = f[8];
         String link = "";
         int arrow = name.indexOf(" -> ");
         if (arrow >= 0) {
            link = name.substring(arrow + 4);
            name = name.substring(0, arrow);
         }

         int kind = f[0].charAt(0) == 'd' ? 1 : (f[0].charAt(0) == 'l' ? 2 : 0);
         this.onListEntry(folder, name, f[2], f[3], kind, f[0], f[5] + " " + f[6] + " " + f[7], Long.parseLong(f[4]), link, name.startsWith("."));
      }

      return true;
   }
}
