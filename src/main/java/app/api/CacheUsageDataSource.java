package app.api;

import app.cache.query.FileKey;
import net.dalvebex.db.RowVisitor;
import app.billing.prefs.StatsDao;
import java.sql.SQLException;
import java.util.List;

/**
 * An interface for interacting with history data
 * <br>
 * <b>Note:</b> Implementation details are hidden from users.
 *
 */
public class CacheUsageDataSource {

    public StatsDao access;


    /**
     * Store the current record in DB
     * @param type the interface type
     * @param cur the current record
     * @throws SQLException
     */
    public void store(int type, FileKey cur) throws SQLException {
        // All entry points throw IllegalStateException until setStore has supplied a non-null
        // DataAccess; the check runs before open() so no connection is touched.
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            // Every public operation brackets its single DataAccess call with open() and a
            // release() in finally, so the handle is closed even when the call throws.
            open();
            access.saveFile(type, cur);
        } finally {
            release();
        }
    }


    /**
     * Remove the history for an interface type
     * @param type the interface type
     * @throws SQLException
     */
    public void remove(int type) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        try {
            open();
            access.deleteAccountFiles(type);
        } finally {
            release();
        }
    }

    /**
     * Removes the current analyzed account setting
     * @throws SQLException
     */
    public void clearCurrentAnalyzedAccount() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        try {
            open();
            // Passing null to setCurrentAnalyzedAccount is how "all types" is requested, as opposed to delete(type),
            // which passes a specific type.
            access.setCurrentAnalyzedAccount(null);
        } finally {
            release();
        }
    }


    /**
     * Release any resources held by the data source
     */
    public void release() {
        // release() is also called from every finally block, so with a null access this exception
        // would replace any exception thrown in the try.
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        access.close();
    }


    /**
     * Get the current analyzed account
     * @throws SQLException
     */
    public Integer getCurrentAnalyzedAccount() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            // Returns a boxed Integer exactly as DataAccess provides it; callers that unbox must
            // handle a null result.
            return access.getCurrentAnalyzedAccount();
        } finally {
            release();
        }
    }


    /**
     * Get the number of file rows of an account
     * @param type the account uid
     * @return the row count
     * @throws SQLException
     */
    public int countFiles(int type) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            return access.countFiles(type);
        } finally {
            release();
        }
    }

    /**
     * Get the last consistency check time
     * @throws SQLException
     */
    public long getLastConsistencyCheckTime() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            return access.getLastConsistencyCheckTime();
        } finally {
            release();
        }
    }


    /**
     * Get an entry from an interface
     *
     * @param type the interface type
     * @param whereClause filter using the where clause, or null
     * @return the entry
     * @throws SQLException
     */
    public FileKey getEntry(int type, String whereClause) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        try {
            open();
            // whereClause may be null to mean no extra filter; the result is returned as is and
            // may be null.
            return access.findFile(type, whereClause);
        } finally {
            release();
        }
    }


    /**
     * Visit the file rows of an account, oldest first
     * @param type the account uid
     * @param entry the visitor of each row
     * @param skipBits the row limit, 0 for none
     * @throws SQLException
     */
    public void visitFilesOldestFirst(int type, RowVisitor entry, int skipBits) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            // Both the entry and skipBits are forwarded untouched; any insert-or-update decision
            // is made by DataAccess.
            access.visitFilesOldestFirst(type, entry, skipBits);
        } finally {
            release();
        }
    }

    /**
     * Get quota for a records
     * @param histId the record id
     * @return bytes remaining
     * @throws SQLException
     */
    public long getBytes(int histId) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            return access.sumUsage(histId);
        } finally {
            release();
        }
    }

    /**
     * Open a connection, prepare to run queries
     * @throws SQLException
     */
    public void open() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        // Opening only opens the existing DataAccess; it neither creates nor replaces the
        // handle.
        access.open();
    }


    /**
     * Delete a set of entries from the database.
     *
     * @param type the interface type
     * @param whereClauses a list of where clauses that will be combined using logical AND.
     *                     Invalid clauses may cause unexpected behaviour.
     * @throws SQLException
     */
    public void removeEntries(int type, List<String> whereClauses) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        // An empty list returns before open(), so no delete call is issued and no connection is
        // opened or closed.
        if (whereClauses.isEmpty()) {
            return;
        }

        try {
            open();
            // The whole list is passed through unchanged; each clause reaches DataAccess as given,
            // so callers must supply well-formed clauses.
            access.deleteFiles(type, whereClauses);
        } finally {
            release();
        }
    }

    /**
     * Assign the database implementation
     * This method must be called before any other method
     * @param history the history database implementation
     */
    public void setStore(StatsDao history) {
        // No null check here: passing null leaves the source unconfigured, and every later call
        // throws IllegalStateException.
        this.access = history;
    }

    /**
     * Store the current analyzed account
     * @param type the account uid
     * @throws SQLException
     */
    public void setCurrentAnalyzedAccount(int type) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            access.setCurrentAnalyzedAccount(type);
        } finally {
            release();
        }
    }


    /**
     * Store the last consistency check time
     * @param timeInMillis
     * @throws SQLException
     */
    public void setLastConsistencyCheckTime(long timeInMillis) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            // timeInMillis is forwarded unchanged, so its epoch and unit must match what
            // DataAccess stores.
            access.setLastConsistencyCheckTime(timeInMillis);
        } finally {
            release();
        }
    }

}
