/*
 * Routes batches of traffic statistics to per-account caches and then saves every account it
 * touched. processStats walks the batches in order. For each one it queues a CSV debug line.
 * Non-mobolized batches go to that account's host cache and to the StatAggregator. Other batches
 * are added to the bounded recentStats list when config allows, then accumulated into the owning
 * account's host or secondary cache. Accounts are gathered in a map so each is written once at the
 * end, writeDebugFile later hands the queued lines to a LockedLogWriter, and traceStat logs batch
 * details only in debug mode.
 */
package agent.console;

import account.store.AccountKind;
import account.store.AccountRepository;
import app.account.Account2;
import app.account.AccountMatcher;
import app.reminder.util.lang.CsvText;
import app.settings.StringUtils;
import app.settings.Asserts;
import app.settings.LockedLogWriter;
import app.traffic.stats.InternetHandleStat;
import app.traffic.stats.SessionStat;
import app.traffic.stats.StatBatch;
import app.traffic.stats.StatSource;
import app.traffic.stats.StatTiming;
import app.traffic.stats.StatUrl;
import app.traffic.stats.TimedStatUrl;
import app.traffic.stats.TrafficRecord;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;

/**
 * Tracks account statistics for all accounts.
 */
public class AccountStatsTracker {
    public final static Logger logger = MoboLogger.INSTANCE.getLogger(AccountStatsTracker.class.getName());

    /**
     * Receives batches only through forwardStat, which processStats calls for non-mobolized
     * batches.
     */
    public final StatAggregator statsForwarder;

    /**
     * Maintain a list of in-memory recent stats here.
     */
    public final LinkedList<StatBatch> recentStats;
    /**
     * Supplies the non-mobolized account and the accounts found by uid, and receives the final
     * updateObject call for each touched account.
     */
    public final AccountRepository accountDataSource;

    /**
     * The list is stored as given, not copied, so the caller holds the same object that
     * addRecentStat locks on.
     */
    public AccountStatsTracker(AccountRepository accountDataSource, StatAggregator statsForwarder, LinkedList<StatBatch> recentStats) {
        this.accountDataSource = accountDataSource;
        this.statsForwarder = statsForwarder;
        this.recentStats = recentStats;
    }

    /**
     * Does nothing unless posting account stats is enabled in config; otherwise the batch is
     * traced and put at the head, so the list runs newest first.
     */
    public void addRecentStat(StatBatch stat) {
        if (MoboConfigInstance.get().getGlobal().isPostMmcAccountStats()) {

            traceStat(stat);

            // Locks the list itself; processStats holds the tracker's monitor, a separate lock,
            // when it calls here.
            synchronized (recentStats) {
                // The size check comes before the insert, so the list settles at 1001 entries:
                // with 1001 present the oldest is dropped to 1000 and the new one makes 1001, and
                // with exactly 1000 nothing is dropped.
                if (recentStats.size() > 1000) {
                    //trim to keep bounds
                    recentStats.removeLast();
                }
                recentStats.addFirst(stat);
            }
        }
    }

    /**
     * Synchronized on the tracker, so two lists of batches are never folded into accounts at the
     * same time.
     */
    public synchronized void processStats(List<StatBatch> statBatches) {

        logger.debug("Adding stat result count: " + statBatches.size());

        // Keyed by account uid, so an account hit by several batches is loaded once, accumulates
        // all of them on one object and is saved once.
        Map<Integer, Account2> updatedAccounts = new HashMap();

        Account2 nonMobolizedAccount = null;
        // Looked up once per call; when it is missing the variable stays null and every
        // non-mobolized batch below is skipped without being cached or forwarded.
        try {
            nonMobolizedAccount = accountDataSource.getNonMobolizedAccount();
        } catch (NotFoundException ex) {
            // no non-mobolized account found
        }

        for (StatBatch batch : statBatches) {
            // Queued for every batch before any filtering, including batches later skipped for a
            // missing account.
            queueDebugLines(batch);

            // the UID of the account this stat belongs to
            final Integer uid = batch.getStatUrl().getRecord().getStatusCode();

            // Non-mobolized batches skip the recent-stats list and the sync check; they always go
            // to the host cache and are also forwarded.
            if (uid == AccountKind.NON_MOBOLIZED.getOrdinal()) {
                // this is a non-mobolized, so send it on through
                if (nonMobolizedAccount != null) {
                    // Reuses the copy already in the map so accumulations made earlier in this
                    // call are kept.
                    Account2 account = updatedAccounts.get(nonMobolizedAccount.getUid());
                    if (account == null) {
                        account = nonMobolizedAccount;
                    }

                    account.getHostCache().accumulate(batch);
                    updatedAccounts.put(account.getUid(), account);

                    forwardStat(batch);
                }
                continue;

            }

            // sync events are only added to the recent stats when configured
            boolean isSync = batch.getStatUrl().getRecord().getSessionId().equals(StatSource.SYNC.toString());

            // addRecentStat also checks its own config flag, so a batch is listed only when both
            // settings allow it.
            if (!isSync || MoboConfigInstance.get().getGlobal().isReportSyncStats()) {
                // Add to the recent stats list if it is not a sync request or
                // if we have enabled in the config a toggle
                addRecentStat(batch);
            }

            // The lookup runs after the batch entered recentStats, so a batch whose account cannot
            // be found is still listed there, just not accumulated.
            try {
                Account2 account = updatedAccounts.get(uid);
                if (account == null) {
                    // Loaded only the first time this uid appears; a NotFoundException here jumps
                    // to the catch below and leaves the map unchanged.
                    account = AccountMatcher.loadAccount(accountDataSource, uid);
                }

                if (isSync) {
                    // sync stats go to the secondary cache instead of the host cache
                    account.getSecondaryCache().accumulate(batch);
                } else {

                    account.getHostCache().accumulate(batch);
                }

                // re-add it to be updated later
                updatedAccounts.put(account.getUid(), account);

            } catch (NotFoundException ex) {
                // log and skip stats without a matching account

                logger.error("Account not found for stat: uid=" + batch.getStatUrl().getRecord().getStatusCode() +
                        " stat=" + batch.getStatUrl().getClass().getSimpleName());
            }

        }

        // now update all modified accounts

        for (Account2 account : updatedAccounts.values()) {
            // Each save has its own catch of Throwable, so one failing account is logged and the
            // rest are still written.
            try {
                accountDataSource.updateObject(account);

            } catch (Throwable throwable) {
                logger.error("Error updating account stats", throwable);

            }
        }
    }

    /**
     * Filled by queueDebugLines inside processStats and handed to the writer by writeDebugFile,
     * which takes no lock; the concurrent queue lets the two run on different threads.
     */
    public final Queue<String> debugLines = new ConcurrentLinkedQueue<String>();
    public final LockedLogWriter debugWriter = new LockedLogWriter();

    /**
     * Emits nothing unless Asserts.isDebug() is true. Otherwise it logs one trace line per timing,
     * formatted by the timing's stat type, followed by one line per extras entry; a timing of any
     * other stat type gets only its extras lines.
     */
    public void traceStat(StatBatch batch) {
        // trace out the current state every time for debugging

        if (Asserts.isDebug()) {

            for (StatTiming timing : batch.getTimings()) {

                String message = "   Page: ";
                if (timing.getStatUrl() instanceof SessionStat) {

                    SessionStat sessionStat = (SessionStat) timing.getStatUrl();

                    message = "   Page: " + sessionStat.getUrl();
                    if (sessionStat.getRecord() != null) {
                        message += ", online: " + sessionStat.getRecord().getCached() +
                                ", usedCache: " + sessionStat.getRecord().getComplete() +
                                ", appType: " + sessionStat.getRecord().getUrl() +
                                ", user: " + sessionStat.getRecord().getHost() +
                                ", readCacheMode: " + sessionStat.getRecord().getUserAgent() +
                                ", statSource: " + sessionStat.getRecord().getSessionId() +
                                ", statSourceVersion: " + sessionStat.getRecord().getPageTitle();
                    } else {
                        message += ", no account found";
                    }
                    logger.trace(message);
                } else if (timing.getStatUrl() instanceof InternetHandleStat) {

                    InternetHandleStat sessionStat = (InternetHandleStat) timing.getStatUrl();

                    message = "   Object: " + sessionStat.getUrl();
                    if (sessionStat.getRecord() != null) {
                        message += ", online: " + sessionStat.getRecord().getCached() +
                                ", usedCache: " + sessionStat.getRecord().getComplete() +
                                ", appType: " + sessionStat.getRecord().getUrl() +
                                ", user: " + sessionStat.getRecord().getHost() +
                                ", readCacheMode: " + sessionStat.getRecord().getUserAgent() +
                                ", statSource: " + sessionStat.getRecord().getSessionId() +
                                ", statSourceVersion: " + sessionStat.getRecord().getPageTitle();
                    } else {
                        message += ", no account found";
                    }
                    logger.trace(message);
                } else if (timing.getStatUrl() instanceof TimedStatUrl) {

                    TimedStatUrl sessionStat = (TimedStatUrl) timing.getStatUrl();

                    message = "   Synced Page: " + sessionStat.getUrl();
                    if (sessionStat.getRecord() != null) {
                        message += ", online: " + sessionStat.getRecord().getCached();
                    } else {
                        message += ", no account found";
                    }
                    logger.trace(message);
                }

                for (String key : timing.getExtras().keySet()) {
                    String value = timing.getExtras().get(key);
                    logger.trace("      statName: " + key + "=" + value);
                }
            }
        }
    }

    /**
     * The path is read from config on every call, so a changed setting applies to the next write;
     * an empty setting resolves to a null file, which is passed to the writer as is. An
     * IOException is logged as a warning and the call returns normally.
     */
    public void writeDebugFile() {
        final File f = resolveDebugFile(MoboConfigInstance.get().getGlobal().getStatsDebugFile());
        debugWriter.setLogFile(f);
        try {
            debugWriter.flushLines(debugLines, 250);
        } catch (IOException e) {
            logger.warn("Unable to write to stats debug file: " + debugWriter.getLogFile());
        }
    }

    public LinkedList<StatBatch> getRecentStats() {
        return recentStats;
    }

    public StatAggregator getStatsForwarder() {
        return statsForwarder;
    }

    /**
     * Writes one CSV line per timing, all sharing the batch's stat and record: queue time, stat
     * class, status code, quoted URL, quoted host, the remaining record fields raw, the timing's
     * start and end, then its extras in quotes. Only the URL and host pass through
     * CsvText.escapeCsv.
     */
    public final void queueDebugLines(StatBatch batch) {
        final StatUrl stat = batch.getStatUrl();
        // timed stats are not written out
        if (stat instanceof TimedStatUrl) return;

        final TrafficRecord record = stat.getRecord();

        for (StatTiming timing : batch.getTimings()) {
            StringBuffer b = new StringBuffer();

            // The time of queuing, not of the stat, taken anew for each timing.
            b.append(new Timestamp(System.currentTimeMillis()).toString()).append(",");
            b.append(stat.getClass().getSimpleName()).append(",");
            b.append(String.valueOf(record.getStatusCode())).append(",");
            b.append("\"").append(CsvText.escapeCsv(stat.getUrl())).append("\"").append(",");
            b.append("\"").append(CsvText.escapeCsv(record.getHost())).append("\"").append(",");
            b.append(String.valueOf(record.getCached())).append(",");
            b.append(String.valueOf(record.getComplete())).append(",");
            b.append(record.getUrl()).append(",");
            b.append(record.getUserAgent()).append(",");
            b.append(record.getSessionId()).append(",");
            b.append(record.getPageTitle()).append(",");
            b.append(timing.getStartTime()).append(",");
            b.append(timing.getEndTime()).append(",");
            b.append("\"").append(timing.getExtras()).append("\"");


            debugLines.add(b.toString());
        }
    }

    /**
     * Empty names give null and absolute paths are used unchanged; a relative name such as
     * stats.csv becomes the user directory followed by /logs/stats.csv.
     */
    public final File resolveDebugFile(String f) {

        File result = null;

        if (StringUtils.isEmpty(f)) {
            result = null;

        } else if ((result = new File(f)).isAbsolute()) {
            // this is absolute

        } else {
            result = new File(MoboPaths.USER_DIR.toString() + "/logs/" + f);
        }

        return result;
    }

    /**
     * Traces before handing off, which gives non-mobolized batches the same debug logging that
     * addRecentStat gives the others.
     */
    public final void forwardStat(StatBatch batch) {
        traceStat(batch);
        statsForwarder.addBatch(batch);
    }
}
