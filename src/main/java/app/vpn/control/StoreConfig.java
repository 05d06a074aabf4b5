package app.vpn.control;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

import app.billing.prefs.DaoRegistry;
import app.billing.prefs.QueueDao;
import app.cache.ConnectionCounters;
import app.settings.DateUtils;

/**
 * Counts Wi-Fi sessions per SSID and day in the wifi_session_count table (the registry's queue
 * DAO): secured, unsecured, boosted and dead-zone sessions, each split by protection.
 */
public class StoreConfig implements WifiSecurityLevel {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(StoreConfig.class.getSimpleName());

    public static final int SECURED = 0;
    public static final int UNSECURED = 1;
    public static final int PROTECTED_BOOSTED = 2;
    public static final int UNPROTECTED_BOOSTED = 3;
    public static final int PROTECTED_DEADZONE = 4;
    public static final int UNPROTECTED_DEADZONE = 5;

    public final DaoRegistry daoRegistry;

    public StoreConfig(DaoRegistry daoRegistry) {
        this.daoRegistry = daoRegistry;
    }

    @Override
    public void countUnsecuredSession(String ssid) {
        count(ssid, UNSECURED);
    }

    @Override
    public void countSecuredSession(String ssid) {
        count(ssid, SECURED);
    }

    @Override
    public void countBoostedSession(String ssid, boolean secured, boolean deadZone) {
        if (deadZone) {
            count(ssid, secured ? PROTECTED_DEADZONE : UNPROTECTED_DEADZONE);
        } else {
            count(ssid, secured ? PROTECTED_BOOSTED : UNPROTECTED_BOOSTED);
        }
    }

    /**
     * Adds one to the given counter of today's row for the SSID, inserting the row on its first
     * session of the day.
     */
    public synchronized void count(String ssid, int which) {
        if (ssid == null || ssid.length() == 0) {
            LOG.warn("count: no ssid, counter {} not recorded", which);
            return;
        }
        long day = DateUtils.startOfDayMillis(System.currentTimeMillis());
        int[] c = new int[8];
        c[which] = 1;
        QueueDao dao = daoRegistry.getQueueDao();
        try {
            List<ConnectionCounters> rows = dao.findBySsidInDateRange(ssid, day, day);
            if (rows == null || rows.isEmpty()) {
                dao.insertEntry(ssid, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], day);
            } else {
                ConnectionCounters row = rows.get(0);
                dao.updateEntry(ssid, row.getSecuredCount() + c[0], row.getUnsecuredCount() + c[1],
                        row.getProtectedBoostedCount() + c[2], row.getUnprotectedBoostedCount() + c[3],
                        row.getProtectedDeadzoneCount() + c[4], row.getUnprotectedDeadzoneCount() + c[5],
                        row.getProtectedDeadzoneAcceleratedCount() + c[6], row.getUnprotectedDeadzoneAcceleratedCount() + c[7], day, 0);
            }
        } catch (SQLException e) {
            LOG.error("count: ssid=" + ssid + " counter=" + which, e);
        }
    }
}
