/*
 * Stamps a list of network access point rows through a DeviceDao and returns the count the DAO
 * reports. It returns 0 when no DAO is given or a SQLException occurs.
 */
package agent.console;

import app.billing.prefs.DeviceDao;
import app.cache.CacheRecord;
import com.velledex.utilities.Platform;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

public class NetworkAccessPointUpdater {

    /**
     * The logger may be null; every log call checks it first.
     */
    public static int updateNetworkAccessPoints(
            List<CacheRecord> networkAccessPointRows, long nowTime, DeviceDao dao, Logger logger) {

        int result = 0;
        boolean doClose = false;

        if (dao == null) {
            if (logger != null) {
                logger.warn("NetworkAccessPointDataSource date source not configured, skipping processing");
            }
            return result;
        }

        if (logger != null) logger.debug("updateNetworkAccessPointResults networkAccessPointRows={}", networkAccessPointRows.size());

        try {
            dao.open();
            // the data source is only closed once it has been prepared
            doClose = true;

            // On Apple platforms the rows are deleted, elsewhere they are updated, both using
            // nowTime.
            if (Platform.isApple()) {

                result = dao.deleteBatch(networkAccessPointRows, nowTime);

            } else {
                result = dao.updateBatch(networkAccessPointRows, nowTime);
            }

        } catch (SQLException ex) {
            if (logger != null) {
                logger.error("Updating Post to MMC date for NetworkAccessPointDataSource", ex);
            }

        } finally {
            // close runs only if open returned normally.
            if (doClose) {
                dao.close();
            }
        }
        return result;
    }
}
