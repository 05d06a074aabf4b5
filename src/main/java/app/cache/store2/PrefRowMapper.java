/*
 * Maps a preferences row into a CacheCounter: prefs_key becomes the name, long_value the count and
 * string_value the label. Each column is looked up by index, and a field stays unset when
 * findColumnIndex returns -1.
 */
package app.cache.store2;

import app.cache.CacheCounter;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;

public class PrefRowMapper implements RowMapper<CacheCounter> {

   @Override
   public CacheCounter map(RowReader r) throws SQLException {
      CacheCounter savedBytes = new CacheCounter();
      int prefsKeyColumn = r.findColumnIndex("prefs_key");
      if (prefsKeyColumn != -1) {
         savedBytes.setName(r.readStringAt(prefsKeyColumn));
      }
      int bytesForwarded = r.findColumnIndex("long_value");
      if (bytesForwarded != -1) {
         savedBytes.setCount(r.readLongAt(bytesForwarded));
      }
      int stringVal = r.findColumnIndex("string_value");
      if (stringVal != -1) {
         savedBytes.setLabel(r.readStringAt(stringVal));
      }
      return savedBytes;
   }
}
