package app.billing.prefs;

import app.cache.query.FileKey;

import java.sql.SQLException;
import java.util.List;

import net.dalvebex.db.RowVisitor;

/**
 * Sampled file statistics, counted in days and row limits.
 */
public interface StatsDao extends DataAccess {

  void setLimit(int max) throws SQLException;

  void recordTags(int days, List<String> key) throws SQLException;

  Integer getRowCount() throws SQLException;

  void applyFilter(int days, RowVisitor day, int totalVotes) throws SQLException;

  long sumSince(int days) throws SQLException;

  /**
   * Uses a boxed limit, so passing null is possible.
   */
  void purge(Integer limit) throws SQLException;

  void writeSample(int fileId, FileKey file) throws SQLException;

  void deleteBefore(long todayStart) throws SQLException;

  FileKey pickSample(int number, String key) throws SQLException;

  long lastInsertedId() throws SQLException;

  int countAbove(int number) throws SQLException;
}
