/*
 * Get and set one long timestamp that MonthlyStatsDao.hasPending checks.
 */
package app.cache.store2;

public interface MonthlyUpdateTracker {

   void setLastUpdate(long updates);
   long getLastUpdate();

}
