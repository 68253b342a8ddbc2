package unnamed;

import java.util.Hashtable;

/**
 * Holds an array of hashtables and a ScreenData callback. loaded starts false, and count is not
 * stored.
 */
public final class ResponseData {
   public Hashtable[] tables = null;
   public boolean loaded = false;
   public ScreenData callback = null;

   public ResponseData(Hashtable[] tables, int count, ScreenData callback) {
      this.tables = tables;
      this.callback = callback;
   }
}
