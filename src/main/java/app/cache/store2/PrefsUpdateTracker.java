/*
 * Keeps the monthly-stats update time in SettingsStore2 under STATS_MONTHLY_STATS_UPDATE, so the
 * weekly check in MonthlyStatsDao.hasPending reads and writes that stored setting.
 */
package app.cache.store2;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

public class PrefsUpdateTracker implements MonthlyUpdateTracker {

   public final SettingsStore2 settings;
   public PrefsUpdateTracker(SettingsStore2 settings) {
      this.settings = settings;
   }
   @Override
   public void setLastUpdate(long updates) {
      settings.setLongIfChanged(SettingKey.STATS_MONTHLY_STATS_UPDATE, updates);
   }
   @Override
   public long getLastUpdate() {
      return settings.getLongValue(SettingKey.STATS_MONTHLY_STATS_UPDATE);
   }

}
