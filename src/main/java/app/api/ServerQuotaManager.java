/*
 * Keeps the remaining daily server quota cached in memory, loaded lazily from the counter store
 * and written back only when flush is called after a change. Each read or update of the cache runs
 * under one lock, so a change and its dirty flag are set together. Setting or zeroing the quota
 * also records the maximum quota in the settings store.
 */
package app.api;

import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.CounterStore;
import app.settings.SettingsStore2;
import app.settings.SettingKey;

import java.sql.SQLException;

import org.slf4j.Logger;

/**
 * This class will provide support for managing Daily server quota
 */
public class ServerQuotaManager implements ServerQuota {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ServerQuotaManager.class.getSimpleName());

    // cached quota value
    public volatile Long quota;

    public final Object lock = new Object();

    /**
     * Dirty flag: set by every change to quota and cleared by flush once the counter store holds
     * the value.
     */
    public boolean needUpdate = false;

    //db store to read/write values
    public final CounterStore store;

    //write to preference store
    public final SettingsStore2 preferences;

    public ServerQuotaManager(CounterStore store, SettingsStore2 preferences) {
        this.store = store;
        this.preferences = preferences;
    }

    @Override
    public void setServerQuota(long limitBytes) throws SQLException {
        LOG.debug("setServerQuota: {}", limitBytes);
        synchronized (lock) {
            quota = limitBytes;
            needUpdate = true;
            preferences.setLongIfChanged(SettingKey.DCP_MAX_SERVER_QUOTA, limitBytes);
        }
        LOG.debug("serverServerQuota exit: {}", quota);
    }

    @Override
    public long offsetServerQuota(long amountBytes) throws SQLException {
        long oldQuota;
        synchronized (lock) {
            fetchQuota();
            // Clamps at zero, so with 100 remaining an offset of -150 leaves 0 rather than -50.
            quota = Math.max(0, quota + amountBytes);
            needUpdate = true;
            oldQuota = quota;
            if (quota == 0) {
                preferences.setLongIfChanged(SettingKey.DCP_MAX_SERVER_QUOTA, 0);
            } else if (amountBytes > 0) {
                // A positive offset also raises the stored maximum: a maximum of 500 with +200
                // becomes 700; negative offsets leave it unchanged.
                preferences.setLongIfChanged(SettingKey.DCP_MAX_SERVER_QUOTA, preferences.getLongValue(SettingKey.DCP_MAX_SERVER_QUOTA) + amountBytes);
            }
        }
        LOG.debug("offsetServerQuota: offset={} remainingAfter={}", amountBytes, oldQuota);
        return oldQuota;
    }

    @Override
    public long getServerQuotaRemaining() throws SQLException {
        long quota;
        synchronized (lock) {
            quota = fetchQuota();
        }
        LOG.debug("getServerQuotaRemaining: {}", quota);
        return quota;
    }

    /**
     * Loads from the store only on first use; the callers shown call it while holding lock.
     */
    public final long fetchQuota() throws SQLException {
        if (quota == null) {
            quota = store.getCounter();
        }
        return quota;
    }

    @Override
    public void flush() throws SQLException {
        LOG.debug("flush: quotaRemaining={}, needUpdate={}", quota, needUpdate);
        synchronized (lock) {
            // Skips the write when nothing was loaded or changed since the last flush.
            if (quota != null && needUpdate) {
                store.setCounter(quota);
                needUpdate = false;
            }
        }
    }

}
