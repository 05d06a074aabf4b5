package app.billing.prefs;

import app.cache.query.FileKey;

import java.sql.SQLException;
import java.util.List;

import net.dalvebex.db.RowVisitor;

/**
 * The sorted file list of each cache account, with the analysis settings kept beside it.
 */
public interface StatsDao extends DataAccess {

  void deleteAccountFiles(int accountId) throws SQLException;

  void deleteFiles(int accountId, List<String> keys) throws SQLException;

  Integer getCurrentAnalyzedAccount() throws SQLException;

  void visitFilesOldestFirst(int accountId, RowVisitor visitor, int limit) throws SQLException;

  long sumUsage(int accountId) throws SQLException;

  /**
   * Uses a boxed account id, so passing null is possible.
   */
  void setCurrentAnalyzedAccount(Integer accountId) throws SQLException;

  void saveFile(int accountId, FileKey file) throws SQLException;

  void setLastConsistencyCheckTime(long timestamp) throws SQLException;

  FileKey findFile(int accountId, String key) throws SQLException;

  long getLastConsistencyCheckTime() throws SQLException;

  int countFiles(int accountId) throws SQLException;
}
