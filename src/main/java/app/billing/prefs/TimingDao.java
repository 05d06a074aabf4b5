/*
 * Records one timing sample; received and transmitted are boxed, so either may be null.
 */
package app.billing.prefs;

import java.sql.SQLException;

public interface TimingDao extends DataAccess {

  void recordTiming(long time, Double received, Double transmitted, String key) throws SQLException;
}
