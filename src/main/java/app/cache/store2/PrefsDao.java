/*
 * Keeps one long value per NetworkMetric in the nvpair_sql table, keyed by the metric's enum name.
 * attachBlob writes through upsertPref, which updates the row for that key and inserts one only
 * when the update changed zero rows; insertBlob reads the row back through PrefRowMapper and
 * returns 0 when none exists.
 */
package app.cache.store2;

import app.billing.prefs.BlobDao;
import app.cache.CacheCounter;
import app.settings.NetworkMetric;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;

import java.sql.SQLException;

public class PrefsDao extends BaseDao implements BlobDao {

   public PrefsDao(DatabaseProvider databaseProvider) {
      super(databaseProvider);
   }

   public final void upsertPref(NetworkMetric key, ColumnValues values) throws SQLException {
      int rows = connection.update("nvpair_sql", values, "prefs_key =?", new String[] {key.name()});
      if (rows == 0) {
         // prefs_key is added to values only for the insert, so the caller's ColumnValues object
         // is changed.
         values.putString("prefs_key", key.name());
         connection.insertRow("nvpair_sql", values);
      }
   }
 
   @Override
   public long insertBlob(NetworkMetric networkMetric) throws SQLException {
      String sql = "SELECT * FROM nvpair_sql WHERE prefs_key=?";
      CacheCounter savedBytes = connection.queryOne(sql, new String[] {networkMetric.name()}, new PrefRowMapper(), false);
      return (savedBytes == null) ? 0 : savedBytes.getCount();
   }

   @Override
   public void attachBlob(NetworkMetric networkMetric, long update) throws SQLException {
      ColumnValues values = new ColumnValues();
      values.putLong("long_value", update);
      values.putString("string_value", "");
      upsertPref(networkMetric, values);
   }

}
