/*
 * Writes dead-zone session rows to storage in one batch and returns how many rows changed. When
 * Platform.isApple() is true the rows are deleted, otherwise they are updated with the start time.
 * An SQLException is logged and yields 0, because updated is assigned only after the batch call
 * returns.
 */
package agent.console;

import com.velledex.utilities.Platform;

import app.billing.prefs.PendingDao;
import app.cache.SessionInfo;
import app.settings.Asserts;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

public class DeadZoneUpdater {
  public static int updateDeadZone(List<SessionInfo> sessionCacheRows, long deadZoneStartTime, PendingDao dao, Logger logger)
  {
    Asserts.assertCondition(dao != null);
    Asserts.assertCondition(logger != null);

    int updated = 0;
    // sessionCacheRows must be non-null, since size() is called before any dao work.
    logger.debug("updateDeadZoneResults deadZoneRows={}", sessionCacheRows.size() );
    // the dao is only closed when open() succeeded
    boolean opened = false;
    try {
      dao.open();
      opened = true;
      if (Platform.isApple()) {
        updated = dao.deleteBatch(sessionCacheRows, deadZoneStartTime);
      } else {
        updated = dao.updateBatch(sessionCacheRows, deadZoneStartTime);
      }
    }
    catch (SQLException e) {
      logger.error("Updating Post to MMC date for DeadZoneDataSource", e);

    }
    finally {
      if (opened) {
        dao.close();
      }
    }
    return updated;
  }
}
