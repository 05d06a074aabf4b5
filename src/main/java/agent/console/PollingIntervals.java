/*
 * Supplies the timings for management-server I/O. The upload and check intervals are fixed at
 * construction, the request timeout is read from settings on every call, and the backoff and
 * maximum delay are read from the global config on every call.
 */
package agent.console;

import com.velledex.common.config.MoboConfigInstance;

import app.settings.SettingsStore2;
import app.settings.SettingKey;

public class PollingIntervals implements MmcIoIntervals {

  /**
   * The five-minute defaults (300000 ms) are always overwritten by the constructor.
   */
  public volatile long intervalMillis = 60 * 5 * 1000L;
  public volatile long retryIntervalMillis = 60 * 5 * 1000L;

  public final SettingsStore2 settings;

  public PollingIntervals(long uploadIntervalMillis, SettingsStore2 settings, long retryIntervalMillis) {
    this.intervalMillis = uploadIntervalMillis;
    this.settings = settings;
    this.retryIntervalMillis = retryIntervalMillis;
  }

  public long getUploadInterval() {
    return intervalMillis;
  }

  public long getCheckInterval() {
    return retryIntervalMillis;
  }

  public long getTimeoutInterval() {
    return settings.getLongValue(SettingKey.MMC_REQUEST_INTERVAL);
  }

  public long getBackoffInterval() {
    // The config value is scaled by 1000, so 30 becomes 30000, which matches the millisecond
    // values above.
    return MoboConfigInstance.get().getGlobal().getMmcMinIntervalCellular() * 1000L;
  }

  public long getMaxDelay() {
    return MoboConfigInstance.get().getGlobal().getDynamicCacheAllocationInterval();
  }
}
