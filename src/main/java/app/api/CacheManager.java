/*
 * Interface for per-account cache operations (flushing by filename regex, deleting, sizing), start
 * and timed stop, collecting entries into a caller-supplied residual file set, and access to a
 * stats store.
 */
package app.api;

import java.sql.SQLException;
import java.util.Set;

import account.store.AccountRepository;
import app.account.Account2;
import app.cache.query.FileKey;

public interface CacheManager {
    int getCount();

    void flushByPattern(Account2 account, String fileNameRegex);

    void stop(int timeoutMillis);

    void collectEntries(AccountRepository accountRepository, int timeoutMillis, Set<FileKey> residualFiles);

    boolean analyzeAccounts(Account2[] accounts, boolean skipConsistencyCheck);

    int deleteAccount(Account2 account, boolean deleteFiles);

    long getSize(Account2 account);

    CacheUsageDataSource getStatsStore();

    void start() throws SQLException;
}
