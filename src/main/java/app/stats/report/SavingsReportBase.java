/*
 * Builds the figures behind savings and usage reports. It reads per-app and per-site records from
 * two RecordDao stores, domain rows from a MessageDao, live aggregates from AggregateStore and
 * account data, and turns them into ConnectionStats rows or FeatureStats summaries with localized,
 * formatted text. Most list builders take the caller's list, merge rows that match by package
 * name, domain or date in place, append new rows, and return that same list. Each store access
 * opens the DAO just before querying and closes it in a finally block; SQL failures are logged or
 * ignored and give empty lists or zero totals. Subclasses supply addSessionSavers, which
 * addRangeSavers calls once per record inside each date range.
 */
package app.stats.report;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.status.ZtnaStatus;
import com.velledex.utilities.Constants;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing2.OutsideProtocolStatusApi;
import app.status.StatusApi;
import app.account.Account2;
import app.store.api.ObjectStore;
import app.store.api.StoreException;
import app.billing.prefs.AccountStore;
import app.billing.prefs.FileStore;
import app.billing.prefs.MessageDao;
import app.billing.prefs.QueueDao;
import app.billing.prefs.RecordDao;
import app.billing.prefs.SettingsDao;
import app.cache.store2.MonthlyStatsDao;
import app.cache.store2.UserStatisticsDao;
import app.cache.CacheItem;
import app.cache.CacheKeyCount;
import app.cache.RepeatResponseCounts;
import app.cache.CacheEntryRecord;
import app.cache.CacheEntryAccessor;
import app.cache.storage.CacheDirectories;
import app.api.CacheManager;
import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.cache.aggregate.stat.AggregateStore;
import app.cache.aggregate.stat.RequestStatKey;
import app.cache.aggregate.stat.StatAggregate;
import app.net.tls.UrlUtils;
import app.settings.Asserts;
import app.settings.BucketCounter;
import app.settings.ConnectionStats;
import app.settings.Converter2;
import app.settings.DateUtils;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.io.DirectoryLister;
import app.io.ReaderFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;

/**
 * Abstract base for the report builders. A subclass must implement addSessionSavers; everything
 * else here is concrete and works only through the injected stores, settings and static helpers,
 * so a subclass changes per-range behaviour only through that one hook.
 */
public abstract class SavingsReportBase implements StatsResult {

    /**
     * Localized unit names in fixed order: bytes, kilobytes, megabytes, gigabytes. They are looked
     * up once, when the class is initialised, so text that LocalizedTextConfig changes later does
     * not show up here.
     */
    public static final List<String> UNIT_NAMES;

    static {
        // The list is filled in the order of the unit names and then wrapped as unmodifiable. Any
        // caller that indexes into UNIT_NAMES or the array from getUnitNames depends on this
        // order.
        List list = new LinkedList();
        list.add(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bytes.name()));
        list.add(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.kilobytes.name()));
        list.add(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.megabytes.name()));
        list.add(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.gigabytes.name()));
        UNIT_NAMES = Collections.unmodifiableList(list);
    }

    /**
     * Shared logger, also used by the nested UsageTotals class, which reads it through the
     * enclosing class.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SavingsReportBase.class.getSimpleName());

    /**
     * Record store read for day, week, month and range queries. countWebsitesProtected and
     * countAppsProtected cast it to UserStatisticsDao, so those calls need that concrete type.
     */
    public final RecordDao primaryStore;
    /**
     * Second record store. Its counts are added to the primary store's counts in several totals,
     * and countWebsitesProtected and countAppsProtected cast it to MonthlyStatsDao.
     */
    public final RecordDao secondaryStore;
    /**
     * Source of per-domain rows, read in full by addDomainStatistics, addDomainStatsByName and
     * groupDomainStatsByCategory, and queried for top domains in addTrackedResources.
     */
    public final MessageDao domainStore;
    public final FileStore trackedResourceStore;
    /**
     * Used in addAccountSavers to read repeat-response counts for each account.
     */
    public final AccountStore repeatStore;
    /**
     * Passed to SessionStatsLoader for the Wi-Fi session counts behind getStatusRecord and
     * buildBondStatus.
     */
    public final QueueDao dataStore;
    public final PreferencesManager appSource;
    public final AccountRepository accountSource;
    /**
     * Handed to DirectoryLister when account cache directories are scanned.
     */
    public final ReaderFactory fileStats;
    /**
     * Settings source for the first-run date and the per-site grouping flag.
     */
    public final SettingsStore2 preferences;
    public final CacheManager clientSession;
    /**
     * Default for the includeAll flag used by the parameterless saver getters. It decides both
     * whether cellular-over-Wi-Fi records are zeroed and which field the sort uses.
     */
    public final boolean mergeCellular;
    public String label;
    public final List<String> names = new ArrayList<String>();
    /**
     * Holds the repeat-response row of the last account whose lookup succeeded in
     * addAccountSavers. It is overwritten on every successful lookup and keeps its old value when
     * a lookup throws.
     */
    public RepeatResponseCounts repeatRow = null;

    /**
     * Only keeps references; no store is opened here. Every method that reads a store opens and
     * closes it itself, so the stores may be shared between instances as long as calls are not
     * interleaved.
     */
    public SavingsReportBase(RecordDao primaryStore, RecordDao secondaryStore, MessageDao domainStore,
            FileStore trackedResourceStore, AccountStore repeatStore, SettingsDao settingsDao, QueueDao dataStore,
            PreferencesManager appSource, AccountRepository accountSource, ReaderFactory fileStats,
            SettingsStore2 preferences, CacheManager clientSession, boolean mergeCellular) {
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
        this.domainStore = domainStore;
        this.trackedResourceStore = trackedResourceStore;
        this.repeatStore = repeatStore;
        this.dataStore = dataStore;
        this.appSource = appSource;
        this.accountSource = accountSource;
        this.fileStats = fileStats;
        this.preferences = preferences;
        this.clientSession = clientSession;
        this.mergeCellular = mergeCellular;
    }

    /**
     * Returns a new array on each call, so callers may change it without affecting UNIT_NAMES.
     */
    public static String[] getUnitNames() {
        return UNIT_NAMES.toArray(new String[0]);
    }

    /**
     * Adds one to DateUtils.daysBetween, so a date for which that call returns 0 gives 1. Several
     * status builders divide by this value, and the +1 keeps the divisor positive for a date
     * earlier today.
     */
    public static int daysSince(long date) {
        return DateUtils.daysBetween(date, System.currentTimeMillis()) + 1;
    }

    public static int daysSinceFirstRun(SettingsStore2 preferences) {
        return daysSince(readFirstRunDate(preferences));
    }

    /**
     * Reads FIRST_RUN_DATE as a long; daysSinceFirstRun and getFirstRunTime both go through here.
     */
    public static long readFirstRunDate(SettingsStore2 preferences) {
        return preferences.getLongValue(SettingKey.FIRST_RUN_DATE);
    }

    /**
     * Sums getTotalDuration over the rows that filterNonEmpty keeps. An empty input, or one where
     * no row passes, gives 0. Example: three rows with durations 5, 7 and 4 where the third has no
     * host name give 12.
     */
    public static long sumTotalDurations(List<ConnectionStats> items) {
        List trackedOnly = filterNonEmpty(items);
        long sum = 0;
        if (trackedOnly != null && trackedOnly.size() > 0) {
            Iterator it = trackedOnly.iterator();
            while (it.hasNext()) {
                sum += ((ConnectionStats) it.next()).getTotalDuration();
            }
        }

        return sum;
    }

    /**
     * Static bridge to the instance filterSessions. Like that method, it removes records from the
     * list it is given and may zero their byte totals.
     */
    public static List filterSessionsOf(SavingsReportBase savingsReportBase, List list, boolean z) {
        return savingsReportBase.filterSessions(list, z);
    }

    /**
     * Human-readable size: `si` selects powers of 1000 with a lowercase "k", otherwise powers of
     * 1024 with "K". Example: 1536 with `si` false gives exponent 1 and "1.5 KB"; 1500 with `si`
     * true gives "1.5 kB". Values below the base are printed as "N B".
     */
    public static String formatBytes(long bytes, boolean si) {
        int unit;
        if (si) {
            unit = 1000;
        } else {
            unit = 1024;
        }
        if (bytes < unit) {
            return bytes + " B";
        }
        double log = Math.log(bytes);
        double logUnit = Math.log(unit);
        // The exponent is the whole part of the log of `bytes` in base `unit`. It indexes the
        // prefix string one place down, because exponent 0 is already handled by the plain-bytes
        // return above.
        int exponent = (int) (log / logUnit);
        // The prefix letter is picked with exponent - 1. The largest long is below 1024^7 and
        // 1000^7, so the exponent never exceeds 6, the length of both prefix strings. Example:
        // 1,048,576 with si false gives exponent 2 and "1.0 MB". String.format uses the default
        // locale, so the decimal separator can differ between devices.
        return String.format("%.1f %sB", Double.valueOf(bytes / Math.pow(unit, exponent)), (si ? "kMGTPE" : "KMGTPE").charAt(exponent - 1) + "");
    }

    /**
     * Daily block summary. The main value is the scanned count and the sub value the blocked
     * count, each passed through StringUtils.formatSize; both are also divided by totalPackets,
     * which getStatusForDays fills with a day count. Example: 300 scanned, 45 blocked over 3 days
     * give a size of 100 and the count text "15.0".
     */
    public static FeatureStats buildDailyStatus(long totalPackets, long packetsScanned, long packetStatuses) {
        FeatureStats sex = new FeatureStats();
        sex.setMainValue(StringUtils.formatSize(packetsScanned, false));
        sex.setSubValue(StringUtils.formatSize(packetStatuses, false));
        // The division is done in doubles. With totalPackets 0 it yields Infinity, or NaN when
        // packetsScanned is also 0, and the cast to long turns these into Long.MAX_VALUE or 0.
        String totalString = StringUtils.formatSize((long) (((double) packetsScanned) * 1.0d / (((double) totalPackets) * 1.0d)), false);
        // Formatted with the default locale to one decimal; a zero divisor gives "Infinity" or
        // "NaN" text.
        String formatCountString = String.format(Locale.getDefault(), "%.1f", new Object[]{Double.valueOf(((double) packetStatuses) * 1.0d / (((double) totalPackets) * 1.0d))});
        // The localized template takes two arguments in this order: the per-day size text, then
        // the per-day count text. init receives the same pair.
        sex.setGeneralStatus(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockGeneralStatus.name()), new Object[]{totalString, formatCountString}));
        sex.setGeneralSubString(totalString);
        sex.init(new String[]{totalString, formatCountString});
        return sex;
    }

    /**
     * Secure-feature summary. The divisor is num when given, otherwise the days since timestamp.
     * Sessions per day become a one-decimal string and blocked bytes per day a formatted count.
     * Example: 30 sessions and 9000 blocked bytes with num 3 give "10.0" and formatCount(3000).
     */
    public static FeatureStats buildSecureStatus(long sessionCount, long blocked, Integer num, long timestamp, String[] units) {
        FeatureStats stats = new FeatureStats();
        int entropy = num == null ? daysSince(timestamp) : num.intValue();
        stats.setMainValue(String.valueOf(sessionCount));
        stats.setSubValue(StringUtils.formatCount(blocked, false, units));
        stats.setSubValueUnits(StringUtils.unitFor(blocked, units));
        // num is replaced with the computed day count so that both divisions below read
        // num.intValue() whichever branch was taken. A num of 0 makes both divisions go through
        // Infinity or NaN in double arithmetic.
        if (num == null) {
            num = entropy;
        }
        double totalString = ((double) sessionCount) * 1.0d / (((double) num.intValue()) * 1.0d);
        // The blocked-per-day value is truncated to a whole number by the long cast before it is
        // formatted.
        long packetsScanned = (long) (((double) blocked) / (((double) num.intValue()) * 1.0d));
        String formatCountString = String.format(Locale.getDefault(), "%.1f", new Object[]{Double.valueOf(totalString)});
        String formatSizeString = StringUtils.formatCount(packetsScanned, true, units);
        stats.setGeneralStatus(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureGeneralStatus.name()), new Object[]{formatCountString, formatSizeString}));
        stats.setGeneralSubString(formatCountString);
        stats.init(new String[]{formatCountString, formatSizeString});
        return stats;
    }

    /**
     * Reads the ZTNA feature model from status and casts it to ZtnaStatus; any other model type
     * throws ClassCastException.
     */
    public static FeatureStats buildZtnaStatusFromSession(OutsideProtocolStatusApi outsideProtocolStatusApi, StatusApi status, String[] units) {
        return buildZtnaStatus((ZtnaStatus) status.getFeatureStatusModel(Feature.ZTNA), units);
    }

    /**
     * The main value is the current session's byte count with its unit. The sub value is the
     * session duration formatted with the "m" pattern. The general status is three lines: status
     * text, server host and client IP, each placed into its own localized template.
     */
    public static FeatureStats buildZtnaStatus(ZtnaStatus statistics, String[] units) {
        FeatureStats sex = new FeatureStats();
        long size = statistics.getCurrentSessionBytes();
        sex.setMainValue(StringUtils.formatCount(size, false, units));
        sex.setMainValueUnits(StringUtils.unitFor(size, units));
        sex.setSubValue(DateUtils.formatTimestampSafe(statistics.getCurrentSessionDuration(), "m"));
        String clientIp = statistics.getClientIp();
        // Localized placeholder used for the server and the client IP when
        // StringUtils.isEmptyString reports them empty.
        String none = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaValueNone.name());
        String statusPrefix = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaStatusPrefix.name()), new Object[]{statistics.getStatusText()});
        String outsideConnectionHost = statistics.getOutsideConnectionHost();
        sex.setGeneralStatus(statusPrefix + "\n"
                + String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaServerPrefix.name()), new Object[]{StringUtils.isEmptyString(outsideConnectionHost) ? none : outsideConnectionHost}) + "\n"
                + String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.ztnaClientIPPrefix.name()), new Object[]{StringUtils.isEmptyString(clientIp) ? none : clientIp}));

        return sex;
    }

    /**
     * Keeps rows with traffic (a positive total) and a non-empty host name. A null host name
     * throws.
     */
    public static List<ConnectionStats> filterNonEmpty(List<ConnectionStats> items) {
        // Builds a new list and keeps the input order; the input list is not changed.
        List<ConnectionStats> result = new ArrayList<ConnectionStats>();
        ConnectionStats connectionStats;
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            connectionStats = (ConnectionStats) it.next();
            // equalsIgnoreCase against an empty string is true only for an empty host name, so any
            // host text, including whitespace, passes.
            if (connectionStats.getEndTime() > 0 && !connectionStats.getHostName().equalsIgnoreCase("")) {
                result.add(connectionStats);
            }
        }

        return result;
    }

    /**
     * Writes each line followed by "\n" to fileName inside dir. FileWriter without an append flag
     * replaces an existing file and uses the platform default charset. try-with-resources closes
     * the buffered writer first, which flushes it. An IOException is only logged, so callers get
     * no signal that the export failed.
     */
    public static void exportReport(File dir, String fileName, List<String> lines, Logger log) {
        File file = new File(dir, fileName);

        try (FileWriter fileWriter = new FileWriter(file);
             BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
            Iterator it = lines.iterator();

            while (it.hasNext()) {
                String line = (String) it.next();
                bufferedWriter.write(line + "\n");
            }
        } catch (IOException e) {
            log.error("Exporting stat Report", e);
        }
    }

    /**
     * Sums getEndTime over the rows filterNonEmpty keeps, with the same empty-input result of 0 as
     * sumTotalDurations. The Received formatters below pass their lists through this method.
     */
    public static long sumBytesReceived(List<ConnectionStats> items) {
        List trackedOnly = filterNonEmpty(items);
        long sum = 0;
        if (trackedOnly != null && trackedOnly.size() > 0) {
            Iterator it = trackedOnly.iterator();

            while (it.hasNext()) {
                sum += ((ConnectionStats) it.next()).getEndTime();
            }
        }

        return sum;
    }

    /**
     * Combines the app id from Constants with an optional extra filter. Callers pass null for the
     * app-scoped filter alone, or FeatureFilter.WIFI_ONLY in countWifiBytesProtected.
     */
    public final FeatureFilter.ChainedFeatureFilter buildFilter(FeatureFilter connectionTypeFilter) {
        return new FeatureFilter.ChainedFeatureFilter(Constants.getAppId(), connectionTypeFilter);
    }

    public long getFirstRunTime() {
        return readFirstRunDate(preferences);
    }

    /**
     * Received figures always call the saver getters with includeAll false. The matching Sent
     * methods use the mergeCellular field, so when that field is true the two halves of a period
     * come from differently filtered lists.
     */
    public String formatDayReceived(String[] units) {
        return StringUtils.formatCount(sumBytesReceived(getSavers(false)), true, units);
    }

    public String formatDaySent(String[] units) {
        return StringUtils.formatCount(sumTotalDurations(getTodaySavers()), true, units);
    }

    public String formatWeekReceived(String[] units) {
        return StringUtils.formatCount(sumBytesReceived(getWeekSaversFiltered(false)), true, units);
    }

    public String formatWeekSent(String[] units) {
        return StringUtils.formatCount(sumTotalDurations(getWeekSavers()), true, units);
    }

    /**
     * The range is daysSinceFirstRun days back from now, so this covers the whole period since the
     * stored first-run date, not one calendar day.
     */
    public long countBlockedToday() {
        return countBlocked(daysSinceFirstRun(preferences));
    }

    /**
     * Opens both stores, then adds maxEntries from each over the same window and app-scoped
     * filter. Any SQLException, even after the primary count succeeded, resets the total to 0. The
     * finally block closes both stores whether or not their open calls succeeded.
     */
    public long countBlocked(int numDays) {
        long total = 0;

        try {
            // The window start is DateUtils.offsetTimeMillis with -numDays as the fourth argument
            // and zeros for the four trailing fields, the same pattern the other day-based
            // counters use. The window ends at the current time.
            long startOfRange = DateUtils.offsetTimeMillis(null, null, null, -numDays, 0, 0, 0, 0);
            long endOfRange = System.currentTimeMillis();
            primaryStore.open();
            secondaryStore.open();

            FeatureFilter.ChainedFeatureFilter chainedFilter = buildFilter(null);
            total += primaryStore.maxEntries(startOfRange, endOfRange, chainedFilter);
            total += secondaryStore.maxEntries(startOfRange, endOfRange, chainedFilter);
        } catch (SQLException e) {
            LOG.warn("Error getting sites blocked", e);
            total = 0;
        } finally {
            secondaryStore.close();
            primaryStore.close();
        }

        return total;
    }

    public List<ConnectionStats> getTodaySavers() {
        return getSavers(mergeCellular);
    }

    /**
     * Collects the primary store's records from the window below up to now, merged and sorted by
     * collectTopSavers. includeAll becomes both the mergeCellular flag of filterSessions and the
     * sort key choice of SavingsComparator.
     */
    public List<ConnectionStats> getSavers(boolean includeAll) {
        ArrayList<ConnectionStats> topSavers = new ArrayList<ConnectionStats>();
        int zeroOffset = 0;
        int negativeOneOffset = -1;
        // Unlike the week and day-count methods, this start uses the second offset argument (-1)
        // with the other offsets null and the trailing fields zero.
        long today = DateUtils.offsetTimeMillis(
                (Date) null,
                negativeOneOffset,
                null, null,
                zeroOffset,
                zeroOffset,
                zeroOffset,
                zeroOffset
        );
        long now = System.currentTimeMillis();

        // The inner finally runs only after open succeeded, so close is never called on a store
        // that failed to open. The outer catch swallows open failures without logging and returns
        // whatever the list holds, usually empty.
        try {
            primaryStore.open();
            try {
                collectTopSavers(primaryStore, topSavers, today, now, includeAll);
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
        /* ignore */
        }
        return topSavers;
    }

    /**
     * Builds five boundaries: offsets -4, -3, -2 and -1 in the third argument, then the current
     * time. The four ranges between them go to addRangeSavers with range indexes 0 to 3, which the
     * subclass receives in addSessionSavers.
     */
    public List<ConnectionStats> getMonthlyTopSavers() {
        List<Long> monthStartTimes = new ArrayList<>();
        monthStartTimes.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                -4,
                (Integer) null,
                0, 0, 0, 0
        ));
        monthStartTimes.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                -3,
                (Integer) null,
                0, 0, 0, 0
        ));
        monthStartTimes.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                -2,
                (Integer) null,
                0, 0, 0, 0
        ));
        monthStartTimes.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                -1,
                (Integer) null,
                0, 0, 0, 0
        ));
        monthStartTimes.add(System.currentTimeMillis());

        List<ConnectionStats> currentMonthSavers = new ArrayList<ConnectionStats>();
        try {
            primaryStore.open();
            try {
                // The bound is size - 1 because each pass reads a boundary and the next one; the
                // current time is used only as an end. With five boundaries the loop runs four
                // times.
                for (int i = 0; i < monthStartTimes.size() - 1; i++) {
                    List<CacheEntryAccessor> userStats =
                            primaryStore.findPage(monthStartTimes.get(i), monthStartTimes.get(i + 1));
                    addRangeSavers(userStats, currentMonthSavers, i, monthStartTimes);
                }
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Gather monthly top savers error", e);
        }

        return currentMonthSavers;
    }

    public long countRequestsScannedToday() {
        return countRequestsScanned(daysSinceFirstRun(preferences));
    }

    /**
     * In a non-debug build countByKey receives the app id; in a debug build it receives null
     * instead. Each store is opened, queried and closed on its own. A failure in either store
     * returns 0 at once and drops any count already added.
     */
    public long countRequestsScanned(int numDays) {
        long total = 0;

        String caller = null;
        if (!Asserts.isDebug()) {
            caller = Constants.getAppId();
        }

        try {
            primaryStore.open();
            try {
                // The window is recomputed for each store, so the second store's end time is taken
                // slightly later than the first one's.
                total += primaryStore.countByKey(
                        DateUtils.offsetTimeMillis(null, null, null, -numDays, 0, 0, 0, 0),
                        System.currentTimeMillis(), caller
                );
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Error getting requests scanned", e);
            return 0;
        }

        try {
            secondaryStore.open();
            try {
                total += secondaryStore.countByKey(
                        DateUtils.offsetTimeMillis(null, null, null, -numDays, 0, 0, 0, 0),
                        System.currentTimeMillis(), caller
                );
            } finally {
                secondaryStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Error getting requests scanned", e);
            return 0;
        }

        return total;
    }

    /**
     * Merges the records of one store into accumulator. findRange supplies the records and
     * filterSessions trims them. Records that pass FeatureFilter.CONNECTION_TYPE_FILTER are
     * matched by findMatchingSaver on stat source, date and, when per-site display is on, referrer
     * host. Because the search covers the whole accumulator, rows left by an earlier call, such as
     * the primary store pass in getAllSaversFiltered, are extended rather than duplicated.
     */
    public void collectTopSavers(RecordDao store, List<ConnectionStats> accumulator, long start, long end, boolean includeAll) {
        // The per-site flag is read once per call, so every record in this pass is grouped the
        // same way.
        boolean groupBySite = preferences.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING);
        try {
            List<CacheEntryAccessor> records = store.findRange(start, end);
            List<CacheEntryAccessor> filtered = filterSessions(records, includeAll);

            for (CacheEntryAccessor record : filtered) {
                if (!FeatureFilter.CONNECTION_TYPE_FILTER.matches(record)) {
                    continue;
                }
                ConnectionStats currentStat =
                        findMatchingSaver(record, accumulator, groupBySite);
                ConnectionStats updated;
                // A new row takes its identity fields (package, host, date, connection types,
                // record id) from the first matching record. Later records only add to the
                // counters in the else branch, so the add list must cover every counter set here
                // or merged rows keep only the first record's value.
                if (currentStat == null) {
                    updated = new ConnectionStats();
                    updated.setPackageName(record.getStatSource());
                    updated.setHostName(record.getReferrerDomain());
                    updated.setSavedBytes(record.getTotalSavings());
                    updated.setTotalBytes(record.getBytesTotal());
                    updated.setReportedBytes(record.getBytesTotal());
                    updated.setDate(record.getDate());
                    updated.setConnectionType(record.getConnectionType());
                    updated.setOriginalConnectionType(record.getActiveNetwork());
                    updated.setBlockedCount(record.getRequestsBlocked());
                    updated.setBlockedBytes(record.getRequestsThrottled());
                    updated.setRecordId(record.getId());
                    updated.setRequestCount(record.getRequests());
                    updated.setCachedRequestCount(record.getDoubletapWinners());
                    updated.setCompressedBytes(record.getCompressedContentLengthFromNetwork());
                    updated.setCachedBytes(record.getBytesFromCache());
                    updated.setVideoBytes(record.getOriginalContentLengthFromNetwork());
                    updated.setVideoSavedBytes(record.getVideoSavings());
                    updated.setBondedBytes(record.getBondMode());
                    // Tunnelled bytes are the sum of encrypted bytes in and out; the merge branch
                    // adds the same sum.
                    updated.setTunnelledBytes((record.getBytesInEncrypted() + record.getBytesOutEncrypted()));
                    updated.setPrefetchedBytes(record.getUnSecuredWifiSessions());
                    updated.setPrefetchedCount(record.getSecuredWifiSessions());
                    accumulator.add(updated);
                } else {
                    updated = currentStat;
                    updated.addSavedBytes(record.getTotalSavings());
                    updated.addTotalBytes(record.getBytesTotal());
                    updated.addReportedBytes(record.getBytesTotal());
                    updated.addRequestCount(record.getRequests());
                    updated.addCachedRequestCount(record.getDoubletapWinners());
                    updated.addCompressedBytes(record.getCompressedContentLengthFromNetwork());
                    updated.addCachedBytes(record.getBytesFromCache());
                    updated.addVideoBytes(record.getOriginalContentLengthFromNetwork());
                    updated.addVideoSavedBytes(record.getVideoSavings());
                    updated.addBlockedBytes(record.getRequestsThrottled());
                    updated.addBlockedCount(record.getRequestsBlocked());
                    updated.addBondedBytes(record.getBondMode());
                    updated.addTunnelledBytes((record.getBytesInEncrypted() + record.getBytesOutEncrypted()));
                    updated.addPrefetchedBytes(record.getUnSecuredWifiSessions());
                    updated.addPrefetchedCount(record.getSecuredWifiSessions());
                }
            }
        } catch (SQLException e) {
            LOG.error("Gather top savers from userStats", e);
        }
        // Sorting runs even after an SQLException, and it reorders the whole accumulator,
        // including rows from earlier calls. With includeAll true the order is by total duration,
        // otherwise by end time, largest first.
        Collections.sort(accumulator, new SavingsComparator(includeAll));
    }

    /**
     * getAllSaversFiltered reads both stores from time 0 up to now, so this figure covers every
     * stored record rather than a calendar month.
     */
    public String formatMonthReceived(String[] units) {
        return StringUtils.formatCount(sumBytesReceived(getAllSaversFiltered(false)), true, units);
    }

    public String formatMonthSent(String[] units) {
        return StringUtils.formatCount(sumTotalDurations(getAllSavers()), true, units);
    }

    /**
     * Called by addRangeSavers right after each record has been merged into savers. It receives
     * the range index, the full boundary list and the per-site flag read for that pass.
     */
    public abstract void addSessionSavers(List<ConnectionStats> savers, int rangeIndex, CacheEntryAccessor record, List<Long> dateRanges, boolean groupBySite);

    /**
     * Counts distinct referrer domains among records whose stat source GlobalConfig reports as a
     * browser app. With current true it uses every record of the secondary store. Otherwise it
     * uses the distinct referrer and source pairs of the primary store within the configured quota
     * range. An SQLException gives 0.
     */
    public long countWebsitesProtected(boolean current) {
        final GlobalConfig config = MoboConfigInstance.get().getGlobal();

        Converter2<List<CacheEntryAccessor>, Integer> counter = new Converter2<List<CacheEntryAccessor>, Integer>() {
            @Override
            public Integer func(List<CacheEntryAccessor> sessions) {
                List<CacheEntryAccessor> filtered = filterSessionsOf(SavingsReportBase.this, sessions, false);
                // The HashSet removes repeated domains; a null referrer domain counts as one entry
                // of its own.
                Set<String> unique = new HashSet<String>();
                for (CacheEntryAccessor session : filtered) {
                    if (config.isBrowserApp(session.getStatSource())) {
                        unique.add(session.getReferrerDomain());
                    }
                }

                return unique.size();
            }
        };

        if (current) {
            MonthlyStatsDao monthlyStore = null;
            try {
                // The cast is inside the try, but only SQLException is caught, so a store of
                // another type throws ClassCastException out of the method. monthlyStore is still
                // null at that point, so the finally block does not call close.
                monthlyStore = (MonthlyStatsDao) secondaryStore;
                monthlyStore.open();
                return counter.func(filterSessionsOf(SavingsReportBase.this, monthlyStore.findAll(), false));
            } catch (SQLException e) {
                LOG.error("getWebsitesProtected error:" + e);
                return 0;
            } finally {
                if (monthlyStore != null) {
                    monthlyStore.close();
                }
            }
        } else {
            UserStatisticsDao dailyStore = null;
            try {
                dailyStore = (UserStatisticsDao) primaryStore;
                dailyStore.open();
                // The window goes back by the configured getMaxServerQuotaRange value in the
                // fourth offset argument and ends now.
                long start = DateUtils.offsetTimeMillis(null, null, null,
                        -MoboConfigInstance.get().getGlobal().getMaxServerQuotaRange(), 0, 0, 0, 0
                );
                long end = System.currentTimeMillis();
                List<CacheEntryAccessor> sessions = dailyStore.findDistinctRefererAndSource(start, end);
                return counter.func(filterSessionsOf(SavingsReportBase.this, sessions, false));
            } catch (SQLException e) {
                LOG.error("getWebsitesProtected error:" + e);
                return 0;
            } finally {
                if (dailyStore != null) {
                    dailyStore.close();
                }
            }
        }
    }

    public List<ConnectionStats> getWeekSavers() {
        return getWeekSaversFiltered(mergeCellular);
    }

    /**
     * The start and end use -6 and +1 in the fourth offset argument with the trailing fields zero,
     * so the two boundaries are seven steps of that argument apart. Open failures are swallowed as
     * in getSavers.
     */
    public List<ConnectionStats> getWeekSaversFiltered(boolean includeAll) {
        ArrayList<ConnectionStats> weekSavers = new ArrayList<ConnectionStats>();
        int zeroOffset = 0;
        int diffOffset = -6;
        long start = DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                diffOffset,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        );
        long end = DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                1,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        );
        try {
            primaryStore.open();
            try {
                collectTopSavers(primaryStore, weekSavers, start, end, includeAll);
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
        /* ignore */
        }
        return weekSavers;
    }

    /**
     * Builds eight boundaries: offsets -6 through 0 in the fourth argument, then the current time.
     * That gives seven ranges with indexes 0 to 6 for addRangeSavers, the last running from offset
     * 0 up to now.
     */
    public List<ConnectionStats> getMonthlyStats() {
        List<Long> boundaries = new ArrayList<>();
        int zeroOffset = 0;
        boundaries.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                -6,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        ));
        boundaries.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                -5,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        ));
        boundaries.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                -4,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        ));
        boundaries.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                -3,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        ));
        boundaries.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                -2,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        ));
        boundaries.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                -1,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        ));
        boundaries.add(DateUtils.offsetTimeMillis(
                (Date) null,
                (Integer) null,
                (Integer) null,
                zeroOffset,
                zeroOffset, zeroOffset, zeroOffset, zeroOffset
        ));
        boundaries.add(System.currentTimeMillis());
        List<ConnectionStats> stats = new ArrayList<ConnectionStats>();

        try {
            primaryStore.open();
            try {
                // Each range is queried separately with findPage, so a record is passed to
                // addRangeSavers under the index of the range that returned it.
                for (int index = 0; index < boundaries.size() - 1; index++) {
                    List<CacheEntryAccessor> dailyStatsData =
                            primaryStore.findPage(boundaries.get(index), boundaries.get(index + 1));
                    addRangeSavers(dailyStatsData, stats, index, boundaries);
                }
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
            LOG.warn("Error getting stats: ", e);
        }

        return stats;
    }

    /**
     * Both figures cover the last `days` days, or all time when `days` is null, with the app-scoped
     * filter. A SQL failure gives zero totals, which makes the performance increase report 0.
     */
    public UsageTotals getBoostedBytes(Integer days) {
        try {
            primaryStore.open();
            FeatureFilter.ChainedFeatureFilter chainedFilter = buildFilter(null);
            try {
                // countMatching becomes the first UsageTotals value (saved bytes) and minEntries
                // the second (total bytes). Example: 200 and 1000 give a performance increase of
                // 20.0. When days is null the window starts at time 0.
                long totalBytes = primaryStore.countMatching(
                        days == null ? 0 : DateUtils.offsetTimeMillis(null, null, null, -days, 0, 0, 0, 0),
                        System.currentTimeMillis(), chainedFilter
                );
                long totalBytesLastPeriod = primaryStore.minEntries(
                        days == null ? 0 : DateUtils.offsetTimeMillis(null, null, null, -days, 0, 0, 0, 0),
                        System.currentTimeMillis(), chainedFilter
                );
                LOG.warn("DTSTAT: Boosted bytes: {} totalBytesLastPeriod: {}", totalBytes, totalBytesLastPeriod);
                return new UsageTotals(totalBytes, totalBytesLastPeriod);
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Error getting total Boosted bytes", e);
            return new UsageTotals(0, 0);
        }
    }

    /**
     * Passes a null age, so getStatusRecord counts days from the stored first-run time.
     */
    public BucketCounter getStatusData() {
        return getStatusRecord(null, getFirstRunTime());
    }

    /**
     * Appends one "(a) " row per account to queryResult and returns the same list. Accounts are
     * keyed by uid, so a later account with a repeated uid replaces the earlier one. Rows are
     * appended in HashMap key order, which is unspecified, and each row combines the account's
     * host cache figures, its file count, the sizes of files in its cache directory and its
     * repeat-response totals.
     */
    public List<ConnectionStats> addAccountSavers(List<ConnectionStats> queryResult) {
        Map<Integer, Account2> accounts = new HashMap<Integer, Account2>();

        ObjectStore store = accountSource;
        if (store != null) {
            try {
                // Any failure while reading accounts, including a failed cast of the store's
                // result to Account2[], is caught and logged. Accounts put into the map before the
                // failure are still reported.
                Account2[] acctArr = (Account2[]) store.getAll();
                for (Account2 acct : acctArr) {
                    accounts.put(acct.getUid(), acct);
                }
            } catch (StoreException e) {
                LOG.error("Error getting accounts", e);
            } catch (Throwable e) {
                LOG.error("Error getting accounts", e);
            }
        }

        for (Integer acctId : accounts.keySet()) {
            Integer cachedSize;
            try {
                // A failed file count is logged and recorded as 0; the row is still built.
                cachedSize = clientSession.getStatsStore().countFiles(acctId);
            } catch (SQLException e) {
                LOG.warn("Error getting file list size for acct=" + accounts.get(acctId));
                cachedSize = 0;
            }

            ConnectionStats parsedData = new ConnectionStats();
            parsedData.setType("(a) ");
            parsedData.setFileCount(cachedSize);
            Account2 account = accounts.get(acctId);
            if (account == null) continue;
            parsedData.setAccountName(account.getUrl());
            parsedData.setSavedBytes(account.getHostCache().getActiveBytes());
            parsedData.setReportedBytes(account.getHostCache().getBytesTotal());
            parsedData.addOptimizedBytes(account.getHostCache().getBytesTotal());
            parsedData.addCacheableBytes(account.getHostCache().getBytesTotal());
            parsedData.setExtraOne(account.getHostCache().getTotalCount());
            parsedData.setExtraTwo(account.getHostCache().getActiveCount());
            parsedData.setExtraThree(account.getHostCache().getAllTime());
            parsedData.setExtraFour(account.getHostCache().getInactiveTime());


            // Only an existing directory is scanned. SizeAccumulatingFilter passes each file's
            // length to the row and rejects every file, so the listing is used only for that side
            // effect.
            String accountDir = CacheDirectories.getAccountDir(account.getUid());
            File accountDirFile = new File(accountDir);
            if (accountDirFile.exists() && accountDirFile.isDirectory()) {
                DirectoryLister lister = new DirectoryLister(accountDirFile, fileStats);
                lister.listFiles(new SizeAccumulatingFilter(parsedData));
            }

            // repeatStore is opened and closed once per account. NotFoundException is logged at
            // debug level and leaves the repeat fields at their defaults; it also leaves repeatRow
            // at the previous account's value.
            try {
                repeatStore.open();
                try {
                    repeatRow = repeatStore.getAccount(acctId);
                    parsedData.setRepeatRequests(repeatRow.getRepeatResponseTotalCount());
                    parsedData.setRepeatBytes(repeatRow.getRepeatResponseTotalBytes());

                } finally {
                    repeatStore.close();
                }
            } catch (SQLException e) {
                LOG.error("Selecting repeatResponsesByAccountRow for Account: " + acctId, e);
            } catch (NotFoundException e) {
                LOG.debug("NotFoundException: {} {}", account, e.getMessage());
            }

            queryResult.add(parsedData);
        }

        return queryResult;
    }

    /**
     * The day count is minAge when given, otherwise the days since initialDate counted inclusively
     * by daysSince.
     */
    public BucketCounter getStatusRecord(Integer minAge, long initialDate) {
        int days = minAge != null ? minAge.intValue() : daysSince(initialDate);
        return SessionStatsLoader.queryWifiSessions(dataStore, days, LOG);
    }

    /**
     * Merges every domain row into queryResult by stat source, matched with indexOfDevice; rows
     * with a null stat source are skipped. A new row is typed "(d) " and appended at the end, so a
     * later domain row with the same source finds it and adds to it. A failed read leaves the list
     * unchanged.
     */
    public List<ConnectionStats> addDomainStatistics(List<ConnectionStats> queryResult) {
        List<app.cache.ConnectionStats> domainStats = new ArrayList<>();
        try {
            domainStore.open();
            try {
                domainStats = domainStore.listAll();
            } finally {
                domainStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Gathering stats for DomainStatisticDataSource", e);
        }

        for (app.cache.ConnectionStats stat : domainStats) {
            if (stat.getStatSource() != null) {
                boolean first = true;
                int index = indexOfDevice(stat.getStatSource(), queryResult);
                ConnectionStats connectionStats = null;
                if (index == -1) {
                    connectionStats = new ConnectionStats();
                    connectionStats.setType("(d) ");
                } else {
                    connectionStats = queryResult.get(index);
                    first = false;
                }

                // Bytes go to one connection-type bucket: in plus out as traffic and original
                // minus compressed as saved. Example: a WIFI row with 700 in, 300 out, 900
                // original and 600 compressed adds 1000 Wi-Fi bytes and 300 Wi-Fi saved bytes.
                // Types other than WIFI, CELLULAR and ROAMING go to the other bucket.
                if (stat.getConnectionType() == ConnectionType.WIFI) {
                    connectionStats.addWifiBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                    connectionStats.addWifiSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
                } else if (stat.getConnectionType() == ConnectionType.CELLULAR) {
                    connectionStats.addCellularBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                    connectionStats.addCellularSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
                } else if (stat.getConnectionType() == ConnectionType.ROAMING) {
                    connectionStats.addRoamingBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                    connectionStats.addRoamingSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
                } else {
                    connectionStats.addOtherBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                    connectionStats.addOtherSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
                }

                // Package name and category are overwritten by each merged row, so the last row
                // for a source wins.
                connectionStats.setPackageName(stat.getStatSource());
                connectionStats.setCategory(stat.getStatSourceName());
                connectionStats.addCacheableBytes((stat.getBytesInCachable() + stat.getBytesOutCachable()));
                connectionStats.addCacheableTrafficBytes(stat.getBytesOutCachable());
                connectionStats.addCacheSavedBytes((stat.getBytesInFromCache() + stat.getBytesOutFromCache()));
                connectionStats.addCompressionSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
                connectionStats.addTotalBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                connectionStats.addCacheTrafficBytes(stat.getBytesOutTotal());

                // Each row's traffic is counted once, as bypassed when tunnelled and as optimized
                // otherwise.
                if (stat.isTunnelled()) {
                    connectionStats.addBypassedBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                } else {
                    connectionStats.addOptimizedBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                }
                connectionStats.addResponseCount(stat.getRequestsTotal());
                connectionStats.addBlockedResponseCount(stat.getRequestsBlocked());
                connectionStats.addCacheableResponseCount(stat.getRequestsCachable());
                connectionStats.addChunkedBytes(stat.getBytesInFromNetworkChunkedProcessed());
                connectionStats.addChunkedResponseCount(stat.getResponsesChunkedProcessed());
                connectionStats.addRequestCount(stat.getRequestsTotal());
                connectionStats.addCachedRequestCount(stat.getRequestsServedFromCache());
                connectionStats.addPrefetchRequestCount(stat.getForwardedRequestsTotal());
                connectionStats.addRevalidatedCount(stat.getDoubletappedConnections());
                connectionStats.addErrorCount(stat.getErrorCount());
                connectionStats.addBondedBytes(stat.getLbThresholdDiff());
                connectionStats.addTunnelledBytes((stat.getBytesInEncrypted() + stat.getBytesOutEncrypted()));

                // Only rows created in this pass are appended; matched rows were already changed
                // in place.
                if (first) {
                    queryResult.add(connectionStats);
                }
            }
        }

        return queryResult;
    }

    /**
     * Merges every aggregate key in the AggregateStore snapshot into queryResult by stat source,
     * as addDomainStatistics does; keys with a null source are skipped. The row's host name is set
     * to each key's domain, so with several keys for one source the last key in map order decides
     * it. Unlike addSiteStats, this pass adds no saved bytes and no durations.
     */
    public List<ConnectionStats> addSiteUsage(List<ConnectionStats> queryResult) {
        Map<RequestStatKey, List<StatAggregate>> domainStats = AggregateStore.INSTANCE.snapshotAll();

        for (RequestStatKey key : domainStats.keySet()) {
            if (key.getStatSource() != null) {
                boolean first = true;
                int index = indexOfDevice(key.getStatSource(), queryResult);
                ConnectionStats connectionStats = null;
                if (index == -1) {
                    connectionStats = new ConnectionStats();
                    connectionStats.setType("(d) ");
                } else {
                    connectionStats = queryResult.get(index);
                    first = false;
                }

                connectionStats.setPackageName(key.getStatSource());
                connectionStats.setCategory(key.getStatSourceName());
                connectionStats.setHostName(key.getDomain());

                // The connection type, tunnel, cacheable and chunked flags come from the key, so
                // they apply alike to every aggregate in its list.
                for (StatAggregate aggregate : domainStats.get(key)) {
                    connectionStats.addTotalBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addCacheTrafficBytes(aggregate.getTotalMaxBytes() + aggregate.getCacheableTotal());
                    connectionStats.addResponseCount(aggregate.getSampleCount());
                    connectionStats.addBlockedResponseCount(aggregate.getCountOfFlagG());
                    connectionStats.addRequestCount(aggregate.getRequestCount());
                    connectionStats.addCachedRequestCount(aggregate.getCountOfFlagC());
                    connectionStats.addPrefetchRequestCount(aggregate.getCountOfFlagD());
                    connectionStats.addRevalidatedCount(aggregate.getCountOfFlagF());
                    connectionStats.addErrorCount(aggregate.getCountOfFlagB());
                    connectionStats.addBondedBytes(aggregate.getTotalBond());
                    connectionStats.addTunnelledBytes(aggregate.getTunnelledCount());
                    if (key.getConnectionType() == ConnectionType.WIFI) {
                        connectionStats.addWifiBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                        connectionStats.addWifiSavedBytes(aggregate.getTotalBytesOut());
                    } else if (key.getConnectionType() == ConnectionType.CELLULAR) {
                        connectionStats.addCellularBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                        connectionStats.addCellularSavedBytes(aggregate.getTotalBytesOut());
                    } else if (key.getConnectionType() == ConnectionType.ROAMING) {
                        connectionStats.addRoamingBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                        connectionStats.addRoamingSavedBytes(aggregate.getTotalBytesOut());
                    } else {
                        connectionStats.addOtherBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                        connectionStats.addOtherSavedBytes(aggregate.getTotalBytesOut());
                    }
                    // Cache-saved, compression-saved and cacheable figures are added only for keys
                    // that are not tunnelled; the cacheable ones also need key.isCacheable().
                    if (key.isTunnelled()) {
                        connectionStats.addBypassedBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    } else {
                        connectionStats.addOptimizedBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                        connectionStats.addCacheSavedBytes(aggregate.getCacheableTotal());
                        connectionStats.addCompressionSavedBytes(aggregate.getTotalBytesOut());
                        if (key.isCacheable()) {
                            connectionStats.addCacheableBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                            connectionStats.addCacheableTrafficBytes(aggregate.getTotalMaxBytes() + aggregate.getCacheableTotal());
                            connectionStats.addCacheableResponseCount(aggregate.getSampleCount());
                        }
                    }
                    if (key.isBytesInChunked()) {
                        connectionStats.addChunkedBytes(aggregate.getTotalBytesIn());
                        connectionStats.addChunkedResponseCount(aggregate.getSampleCount());
                    }
                }

                if (first) {
                    queryResult.add(connectionStats);
                }
            }
        }

        return queryResult;
    }

    /**
     * Linear scan with exact, case-sensitive equals on each item's name; an empty list gives
     * false.
     */
    public boolean containsEntry(String referer, List<CacheItem> categoryItems) {
        for (CacheItem item : categoryItems) {
            if (item.getName().equals(referer)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Merges every domain row by domain. Rows are looked up in accountMap, not in queryResult: a
     * row found there is updated in place and not appended. A new "(d) " row is appended to
     * queryResult but not put into accountMap, so two domain rows with the same domain and no map
     * entry become two separate rows.
     */
    public List<ConnectionStats> addDomainStatsByName(List<ConnectionStats> queryResult, HashMap<String, ConnectionStats> accountMap) {
        List<app.cache.ConnectionStats> domainStats = new ArrayList<>();
        try {
            domainStore.open();
            try {
                domainStats = domainStore.listAll();
            } finally {
                domainStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Gathering stats for DomainStatisticDataSource", e);
        }

        for (app.cache.ConnectionStats stat : domainStats) {
            boolean first = true;
            ConnectionStats stats = accountMap.get(stat.getDomain());
            if (stats == null) {
                stats = new ConnectionStats();
                stats.setType("(d) ");
                stats.setAccountName(stat.getDomain());
            } else {
                first = false;
            }

            if (stat.getConnectionType() == ConnectionType.WIFI) {
                stats.addWifiBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addWifiSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            } else if (stat.getConnectionType() == ConnectionType.CELLULAR) {
                stats.addCellularBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addCellularSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            } else if (stat.getConnectionType() == ConnectionType.ROAMING) {
                stats.addRoamingBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addRoamingSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            } else {
                stats.addOtherBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addOtherSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            }

            stats.setDomain(stat.getDomain());
            stats.addCacheableBytes((stat.getBytesInCachable() + stat.getBytesOutCachable()));
            stats.addCacheableTrafficBytes(stat.getBytesOutCachable());
            stats.addCacheSavedBytes((stat.getBytesInFromCache() + stat.getBytesOutFromCache()));
            stats.addCompressionSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            // Saved bytes are compression savings plus cache savings. Example: 900 original, 600
            // compressed and 50 + 30 from cache add 380.
            stats.addSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()) + (stat.getBytesInFromCache() + stat.getBytesOutFromCache()));
            stats.addTotalBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
            stats.addCacheTrafficBytes(stat.getBytesOutTotal());
            stats.addBondedBytes(stat.getLbThresholdDiff());
            stats.addTunnelledBytes((stat.getBytesInEncrypted() + stat.getBytesOutEncrypted()));
            if (stat.isTunnelled()) {
                stats.addBypassedBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
            } else {
                stats.addOptimizedBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
            }
            stats.addResponseCount(stat.getRequestsTotal());
            stats.addBlockedResponseCount(stat.getRequestsBlocked());
            stats.addCacheableResponseCount(stat.getRequestsCachable());
            stats.addChunkedBytes(stat.getBytesInFromNetworkChunkedProcessed());
            stats.addChunkedResponseCount(stat.getResponsesChunkedProcessed());
            // Download duration takes the row's duration in milliseconds and upload duration its
            // open-connections duration.
            stats.addDownloadDuration(stat.getDurationMillis());
            stats.addUploadDuration(stat.getOpenConnectionsDuration());
            stats.addRequestCount(stat.getRequestsTotal());
            stats.addCachedRequestCount(stat.getRequestsServedFromCache());
            stats.addPrefetchRequestCount(stat.getForwardedRequestsTotal());
            stats.addRevalidatedCount(stat.getDoubletappedConnections());
            stats.addErrorCount(stat.getErrorCount());


            if (first) {
                queryResult.add(stats);
            }
        }

        return queryResult;
    }

    /**
     * Groups domain rows into accountCategoryMap by category name, with "Unknown" for a null name,
     * and inside each category by domain. A category map that was missing is created and put back
     * after its first row, so later rows of the same category find it. The TreeMap keeps
     * categories sorted by name. The argument is changed in place and returned.
     */
    public TreeMap<String, HashMap<String, ConnectionStats>> groupDomainStatsByCategory(
            TreeMap<String, HashMap<String, ConnectionStats>> accountCategoryMap,
            HashMap<String, ConnectionStats> accountMap) {
        List<app.cache.ConnectionStats> domainStats = new ArrayList<>();
        try {
            domainStore.open();
            try {
                domainStats = domainStore.listAll();
            } finally {
                domainStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Gathering stats for DomainStatisticDataSource", e);
        }

        for (app.cache.ConnectionStats stat : domainStats) {
            String category = stat.getStatSourceName();
            if (category == null) {
                category = "Unknown";
            }
            HashMap<String, ConnectionStats> accountGroup = accountCategoryMap.get(category);
            boolean accountGroupMissing = false;
            if (accountGroup == null) {
                accountGroup = new HashMap<String, ConnectionStats>();
                accountGroupMissing = true;
            }

            boolean first = true;
            ConnectionStats stats = accountGroup.get(stat.getDomain());
            if (stats == null) {
                stats = new ConnectionStats();
            } else {
                first = false;
            }

            // The type is set again on every merge: "(a) " when accountMap has the domain, "(d) "
            // otherwise, so a row already present in a category map is re-typed here.
            if (accountMap.get(stat.getDomain()) != null) {
                stats.setType("(a) ");
            } else {
                stats.setType("(d) ");
            }

            if (stat.getConnectionType() == ConnectionType.WIFI) {
                stats.addWifiBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addWifiSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            } else if (stat.getConnectionType() == ConnectionType.CELLULAR) {
                stats.addCellularBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addCellularSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            } else if (stat.getConnectionType() == ConnectionType.ROAMING) {
                stats.addRoamingBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addRoamingSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            } else {
                stats.addOtherBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
                stats.addOtherSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            }

            stats.setDomain(stat.getDomain());
            stats.addCacheableBytes((stat.getBytesInCachable() + stat.getBytesOutCachable()));
            stats.addCacheableTrafficBytes(stat.getBytesOutCachable());
            stats.addCacheSavedBytes((stat.getBytesInFromCache() + stat.getBytesOutFromCache()));
            stats.addCompressionSavedBytes((stat.getOriginalContentLengthFromNetwork() - stat.getCompressedContentLengthFromNetwork()));
            stats.addTotalBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
            stats.addCacheTrafficBytes(stat.getBytesOutTotal());
            stats.addBondedBytes(stat.getLbThresholdDiff());
            stats.addTunnelledBytes((stat.getBytesInEncrypted() + stat.getBytesOutEncrypted()));
            if (stat.isTunnelled()) {
                stats.addBypassedBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
            } else {
                stats.addOptimizedBytes((stat.getBytesInTotal() + stat.getBytesOutTotal()));
            }
            stats.addResponseCount(stat.getRequestsTotal());
            stats.addBlockedResponseCount(stat.getRequestsBlocked());
            stats.addCacheableResponseCount(stat.getRequestsCachable());
            stats.addChunkedBytes(stat.getBytesInFromNetworkChunkedProcessed());
            stats.addChunkedResponseCount(stat.getResponsesChunkedProcessed());
            stats.addDownloadDuration(stat.getDurationMillis());
            stats.addUploadDuration(stat.getOpenConnectionsDuration());
            stats.addRequestCount(stat.getRequestsTotal());
            stats.addCachedRequestCount(stat.getRequestsServedFromCache());
            stats.addPrefetchRequestCount(stat.getForwardedRequestsTotal());
            stats.addRevalidatedCount(stat.getDoubletappedConnections());
            stats.addErrorCount(stat.getErrorCount());

            if (first) {
                accountGroup.put(stat.getDomain(), stats);
            }

            if (accountGroupMissing) {
                accountCategoryMap.put(category, accountGroup);
            }
        }

        return accountCategoryMap;
    }

    /**
     * Both counters use the same day count, and buildDailyStatus divides by it as well. Example:
     * numberOfDays 7 counts seven days back and reports per-day averages over 7. A numberOfDays of
     * 0 makes those averages go through a zero divisor.
     */
    public FeatureStats getStatusForDays(Integer numberOfDays, long initialDate) {
        int days = 0;
        if (numberOfDays == null) {
            days = daysSince(initialDate);
        } else {
            days = numberOfDays.intValue();
        }

        long packetsScanned = countRequestsScanned(days);
        long packetStatuses = countBlocked(days);
        return buildDailyStatus(days, packetsScanned, packetStatuses);
    }

    /**
     * Merges every aggregate key into queryResult by domain, using indexOfDomain, which accepts an
     * exact address match or a UrlUtils domain match of the row's name. Keys need a non-null
     * domain: once queryResult has a row whose address does not match, toUrl is called with the
     * domain. New rows are typed "(d) " and named after the domain.
     */
    public List<ConnectionStats> addSiteStats(List<ConnectionStats> queryResult) {
        Map<RequestStatKey, List<StatAggregate>> domainStats = AggregateStore.INSTANCE.snapshotAll();
        Iterator it = domainStats.keySet().iterator();

        while (it.hasNext()) {
            RequestStatKey key = (RequestStatKey) it.next();

            boolean first = true;
            int index = indexOfDomain(key.getDomain(), queryResult);
            ConnectionStats connectionStats = null;
            if (index == -1) {
                connectionStats = new ConnectionStats();
                connectionStats.setType("(d) ");
                connectionStats.setAccountName(key.getDomain());
            } else {
                connectionStats = queryResult.get(index);
                first = false;
            }

            connectionStats.setDomain(key.getDomain());
            Iterator it2 = domainStats.get(key).iterator();


            while (it2.hasNext()) {
                StatAggregate aggregate = (StatAggregate) it2.next();
                connectionStats.addTotalBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                connectionStats.addCacheTrafficBytes(aggregate.getTotalMaxBytes() + aggregate.getCacheableTotal());
                connectionStats.addResponseCount(aggregate.getSampleCount());
                connectionStats.addBlockedResponseCount(aggregate.getCountOfFlagG());
                connectionStats.addRequestCount(aggregate.getRequestCount());
                connectionStats.addCachedRequestCount(aggregate.getCountOfFlagC());
                connectionStats.addPrefetchRequestCount(aggregate.getCountOfFlagD());
                connectionStats.addRevalidatedCount(aggregate.getCountOfFlagF());
                connectionStats.addErrorCount(aggregate.getCountOfFlagB());
                connectionStats.addBondedBytes(aggregate.getTotalBond());
                connectionStats.addTunnelledBytes(aggregate.getTunnelledCount());

                if (key.getConnectionType() == ConnectionType.WIFI) {
                    connectionStats.addWifiBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addWifiSavedBytes(aggregate.getTotalBytesOut());
                } else if (key.getConnectionType() == ConnectionType.CELLULAR) {
                    connectionStats.addCellularBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addCellularSavedBytes(aggregate.getTotalBytesOut());
                } else if (key.getConnectionType() == ConnectionType.ROAMING) {
                    connectionStats.addRoamingBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addRoamingSavedBytes(aggregate.getTotalBytesOut());
                } else {
                    connectionStats.addOtherBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addOtherSavedBytes(aggregate.getTotalBytesOut());
                }

                if (key.isTunnelled()) {
                    connectionStats.addBypassedBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                } else {
                    connectionStats.addOptimizedBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    // For keys that are not tunnelled, saved bytes are bytes out plus the
                    // cacheable total. Example: 400 out and 100 cacheable add 500. Tunnelled keys
                    // add only to bypassed bytes.
                    connectionStats.addSavedBytes(aggregate.getTotalBytesOut() + aggregate.getCacheableTotal());
                    connectionStats.addCacheSavedBytes(aggregate.getCacheableTotal());
                    connectionStats.addCompressionSavedBytes(aggregate.getTotalBytesOut());
                    if (key.isCacheable()) {
                        connectionStats.addCacheableBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                        connectionStats.addCacheableTrafficBytes(aggregate.getTotalMaxBytes() + aggregate.getCacheableTotal());
                        connectionStats.addCacheableResponseCount(aggregate.getSampleCount());
                    }
                }

                if (key.isBytesInChunked()) {
                    connectionStats.addChunkedBytes(aggregate.getTotalBytesIn());
                    connectionStats.addChunkedResponseCount(aggregate.getSampleCount());
                }
                // Download duration takes the aggregate's total duration and upload duration its
                // total latency.
                connectionStats.addDownloadDuration(aggregate.getTotalDuration());
                connectionStats.addUploadDuration(aggregate.getTotalLatency());
            }

            if (first) {
                queryResult.add(connectionStats);
            }
        }

        return queryResult;
    }

    /**
     * The day count used to look up boosted bytes is capped at the days since initialDate, and a
     * null count uses that cap. The per-day figure divides by the same capped count. Example: 6000
     * boosted bytes with days 3 and 10 days since first run give 2000 per day; with days 20 they
     * give 600.
     */
    public FeatureStats buildBondStatus(Integer days, long initialDate, String[] units, boolean alternate) {
        FeatureStats sex = new FeatureStats();
        int maxDays = daysSince(initialDate);
        BucketCounter status = SessionStatsLoader.queryWifiSessions(dataStore, days, LOG);
        // The alternate form shows only deadzone counts; the default shows boosted and deadzone
        // together. Both go through formatSize with false.
        sex.setMainValue(StringUtils.formatSize(alternate ? status.sumOfDeadzoneCounts() : status.sumOfBoostedAndDeadzoneCounts(), false));
        sex.setMainValueUnits("");

        // Example of the cap: days 5 with maxDays 10 asks for 5 days; days 30 asks for 10.
        UsageTotals totals =
                getBoostedBytes(days != null && days.intValue() <= maxDays ? days.intValue() : maxDays);

        sex.setMainSecondValue(StringUtils.formatSize(status.sumOfAcceleratedCounts(), false));
        long boostedBytes = totals.getSavedBytes();
        String percentString = String.format("%.1f", new Object[]{Double.valueOf(totals.getPerformanceIncrease())});
        // The alternate form shows the performance increase as a percentage; the default shows the
        // saved bytes with their unit.
        if (alternate) {
            sex.setSubValue(percentString);
            sex.setSubValueUnits("%");
        } else {
            String boostedBytesFormatted = StringUtils.formatCount(boostedBytes, false, units);
            String boostedBytesUnit = StringUtils.unitFor(boostedBytes, units);
            sex.setSubValue(boostedBytesFormatted);
            sex.setSubValueUnits(boostedBytesUnit);
        }

        String bytesPerDay;
        if (days == null || days.intValue() > maxDays) {
            // A days value of 0 passes the cap and becomes the divisor here, giving Long.MAX_VALUE
            // from Infinity, or 0 from NaN when no bytes were boosted.
            bytesPerDay = StringUtils.formatCount((long) (((double) boostedBytes * 1.0d) / (((double) maxDays) * 1.0d)), true, units);
        } else {
            bytesPerDay = StringUtils.formatCount((long) (((double) boostedBytes * 1.0d) / (((double) days.intValue()) * 1.0d)), true, units);
        }

        sex.setGeneralStatus(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondGeneralStatus.name()), new Object[]{percentString + "%", bytesPerDay}));
        sex.setGeneralSubString(percentString + "%");
        sex.init(new String[]{percentString + "%", bytesPerDay});
        return sex;
    }

    /**
     * Groups aggregate keys into accountCategoryMap by category name, with "Unknown" for null, and
     * then by domain, like groupDomainStatsByCategory. Only new rows get the "(d) " type; a row
     * already in a category keeps the type it had. Durations are added here but not saved bytes.
     */
    public TreeMap<String, HashMap<String, ConnectionStats>> groupSiteStats(TreeMap<String, HashMap<String, ConnectionStats>> accountCategoryMap) {
        Map<RequestStatKey, List<StatAggregate>> domainStats = AggregateStore.INSTANCE.snapshotAll();
        Iterator it = domainStats.keySet().iterator();

        while (it.hasNext()) {
            RequestStatKey key = (RequestStatKey) it.next();
            String category = key.getStatSourceName();
            if (category == null) {
                category = "Unknown";
            }

            HashMap<String, ConnectionStats> accountGroup = accountCategoryMap.get(category);
            boolean accountGroupMissing = false;
            if (accountGroup == null) {
                accountGroup = new HashMap<String, ConnectionStats>();
                accountGroupMissing = true;
            }

            boolean first = true;
            ConnectionStats connectionStats = null;
            connectionStats = accountGroup.get(key.getDomain());
            if (connectionStats == null) {
                connectionStats = new ConnectionStats();
                connectionStats.setType("(d) ");
            } else {
                first = false;
            }

            Iterator it2 = domainStats.get(key).iterator();


            while (it2.hasNext()) {
                StatAggregate aggregate = (StatAggregate) it2.next();
                connectionStats.addTotalBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                connectionStats.addCacheTrafficBytes(aggregate.getTotalMaxBytes() + aggregate.getCacheableTotal());
                connectionStats.addResponseCount(aggregate.getSampleCount());
                connectionStats.addBlockedResponseCount(aggregate.getCountOfFlagG());
                connectionStats.addRequestCount(aggregate.getRequestCount());
                connectionStats.addCachedRequestCount(aggregate.getCountOfFlagC());
                connectionStats.addPrefetchRequestCount(aggregate.getCountOfFlagD());
                connectionStats.addRevalidatedCount(aggregate.getCountOfFlagF());
                connectionStats.addErrorCount(aggregate.getCountOfFlagB());
                connectionStats.addBondedBytes(aggregate.getTotalBond());
                connectionStats.addTunnelledBytes(aggregate.getTunnelledCount());
                if (key.getConnectionType() == ConnectionType.WIFI) {
                    connectionStats.addWifiBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addWifiSavedBytes(aggregate.getTotalBytesOut());
                } else if (key.getConnectionType() == ConnectionType.CELLULAR) {
                    connectionStats.addCellularBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addCellularSavedBytes(aggregate.getTotalBytesOut());
                } else if (key.getConnectionType() == ConnectionType.ROAMING) {
                    connectionStats.addRoamingBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addRoamingSavedBytes(aggregate.getTotalBytesOut());
                } else {
                    connectionStats.addOtherBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addOtherSavedBytes(aggregate.getTotalBytesOut());
                }
                if (key.isTunnelled()) {
                    connectionStats.addBypassedBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                } else {
                    connectionStats.addOptimizedBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                    connectionStats.addCacheSavedBytes(aggregate.getCacheableTotal());
                    connectionStats.addCompressionSavedBytes(aggregate.getTotalBytesOut());
                    if (key.isCacheable()) {
                        connectionStats.addCacheableBytes(aggregate.getTotalBytesIn() + aggregate.getTotalBytesOut());
                        connectionStats.addCacheableTrafficBytes(aggregate.getTotalMaxBytes() + aggregate.getCacheableTotal());
                        connectionStats.addCacheableResponseCount(aggregate.getSampleCount());
                    }
                }

                if (key.isBytesInChunked()) {
                    connectionStats.addChunkedBytes(aggregate.getTotalBytesIn());
                    connectionStats.addChunkedResponseCount(aggregate.getSampleCount());
                }
                connectionStats.addDownloadDuration(aggregate.getTotalDuration());
                connectionStats.addUploadDuration(aggregate.getTotalLatency());
            }

            if (first) {
                accountGroup.put(key.getDomain(), connectionStats);
            }

            if (accountGroupMissing) {
                accountCategoryMap.put(category, accountGroup);
            }
        }

        return accountCategoryMap;
    }

    /**
     * Picks the period by comparing days with the FeatureStats constants: SCORE_MIN gives zeros,
     * SCORE_WARN the week figures, SCORE_MAX the day figures and SCORE_NONE the all-records
     * figures. SCORE_NONE is compared by reference, so a null or that exact Integer matches. Any
     * other value goes to Asserts.assertWithMessage with false.
     */
    public FeatureStats buildOptimizeStatus(Integer days, long initialDate, String[] units) {
        FeatureStats sex = new FeatureStats();
        formatWeekReceived(units);
        long used = 0;
        long saved = 0;
        if (FeatureStats.SCORE_MIN.equals(days)) {
            used = 0;
            saved = 0;
        } else if (FeatureStats.SCORE_WARN.equals(days)) {
            // used and saved are rebuilt by parsing the formatted text with StringUtils.parseSize,
            // so they carry only the precision of that text.
            used = StringUtils.parseSize(formatWeekSent(units), units);
            saved = StringUtils.parseSize(formatWeekReceived(units), units);
        } else if (FeatureStats.SCORE_MAX.equals(days)) {
            used = StringUtils.parseSize(formatDaySent(units), units);
            saved = StringUtils.parseSize(formatDayReceived(units), units);
        } else if (days == FeatureStats.SCORE_NONE) {
            used = StringUtils.parseSize(formatMonthSent(units), units);
            saved = StringUtils.parseSize(formatMonthReceived(units), units);
        } else {
            Asserts.assertWithMessage(false, "Unsupported number of days " + days);
        }

        sex.setMainValue(StringUtils.formatCount(used, false, units));
        sex.setMainValueUnits(StringUtils.unitFor(used, units));

        // The divisor is days when it is non-null, non-zero and not above the days since
        // initialDate; otherwise it is the days since initialDate. Example: days 7 with 30 days
        // since the first run gives 7; days 90 gives 30.
        int maxDays = daysSince(initialDate);
        if (days != null && days.intValue() != 0 && days.intValue() <= maxDays) {
            maxDays = days.intValue();
        }

        String formattedGeneralStatusUsed = StringUtils.formatCount((long) (((((double) used) * 1.0d) / (((double) maxDays) * 1.0d))), true, units);
        String formattedGeneralStatusSaved = StringUtils.formatCount((long) (((((double) saved) * 1.0d) / (((double) maxDays) * 1.0d))), true, units);

        // The percentage is used * 100 / saved, with 0.0 when saved is 0. Example: used 250 and
        // saved 1000 give "25.0%".
        String optimization = String.format("%.1f", new Object[]{saved == 0 ? Double.valueOf(0.0d) : Double.valueOf(((((double) used) * 1.0d) * 100.0d) / (((double) saved) * 1.0d))}) + "%";
        sex.setSubValue(optimization);

        sex.setGeneralStatus(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.optimizeGeneralStatus.name()), new Object[]{formattedGeneralStatusUsed, formattedGeneralStatusSaved}));
        sex.setGeneralSubString(formattedGeneralStatusUsed);
        sex.init(new String[]{formattedGeneralStatusUsed, formattedGeneralStatusSaved});
        return sex;
    }

    public String toUrl(String name) {
        if (name.contains("://")) {
            return name;
        }
        return "http://" + name;
    }

    /**
     * Marks existing queryResult rows as tracked; it never adds rows. Both stores are opened in
     * nesting order and closed in reverse in the finally blocks. A count is applied only when its
     * key is among the top domains, whose number comes from configuration, and a row matches it by
     * domain. If a pending record has the same key, its getTotalBytes value becomes the tracked
     * id.
     */
    public List<ConnectionStats> addTrackedResources(List<ConnectionStats> queryResult) {
        GlobalConfig configuration = MoboConfigInstance.get().getGlobal();
        try {
            domainStore.open();
            try {
                trackedResourceStore.open();
                try {
                    List<CacheItem> topSites = domainStore.findTopDomains(configuration.getDataUsageResourceTrackingTopSiteLimit());

                    List<CacheKeyCount> stats = trackedResourceStore.getFilesBefore(1, 0L);
                    List<CacheEntryRecord> pendingSites = trackedResourceStore.getAllPending();
                    for (CacheKeyCount stat : stats) {
                        if (containsEntry(stat.getKey(), topSites)) {
                            int index = indexOfDomain(stat.getKey(), queryResult);
                            if (index != -1) {
                                ConnectionStats connectionStats = queryResult.get(index);
                                connectionStats.setTracked(true);
                                connectionStats.setTrackedCount(stat.getCount());
                                CacheEntryRecord pendingSite = findTrackedSite(stat.getKey(), pendingSites);
                                if (pendingSite != null) {
                                    connectionStats.setTrackedId(pendingSite.getTotalBytes());
                                }
                            }
                        }
                    }
                } finally {
                    trackedResourceStore.close();
                }
            } finally {
                domainStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Gathering stats for TrackedResourceDataSource", e);
        }
        return queryResult;
    }

    /**
     * The session count is the sum of secured, unsecured and boosted-plus-deadzone counts from the
     * same status record. Blocked bytes come from countWifiBytesProtected, which with a null days
     * covers the quota window of the primary store plus all of the secondary store.
     */
    public FeatureStats buildStatusForDays(Integer days, long initialDate, String[] units) {
        BucketCounter status = getStatusRecord(days, initialDate);
        long packetStatusesA = status.getSecuredCount() + status.getUnsecuredCount() + status.sumOfBoostedAndDeadzoneCounts();
        long blockedBytesExceptAbandoned = countWifiBytesProtected(days);

        return buildSecureStatus(packetStatusesA, blockedBytesExceptAbandoned, days, initialDate, units);
    }

    /**
     * Same merge as collectTopSavers, keyed by findMatchingSaver, but this method itself neither
     * filters, checks connection type nor sorts, and it leaves the original connection type unset
     * on new rows. After each record is merged, addSessionSavers gets the record with its range
     * index.
     */
    public void addRangeSavers(List<CacheEntryAccessor> userStats, List<ConnectionStats> stats, int index, List<Long> dateRanges) {
        // Read once per call, so the same grouping applies to the merge and to every
        // addSessionSavers call in this range.
        boolean groupBySite = this.preferences.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING);

        for (CacheEntryAccessor stat : userStats) {
            ConnectionStats currentStat =
                    findMatchingSaver(stat, stats, groupBySite);

            if (currentStat == null) {
                currentStat = new ConnectionStats();
                currentStat.setHostName(stat.getReferrerDomain());
                currentStat.setPackageName(stat.getStatSource());
                currentStat.setSavedBytes(stat.getTotalSavings());
                currentStat.setTotalBytes(stat.getBytesTotal());
                currentStat.setReportedBytes(stat.getBytesTotal());
                currentStat.setBlockedCount(stat.getRequestsBlocked());
                currentStat.setBlockedBytes(stat.getRequestsThrottled());
                currentStat.setConnectionType(stat.getConnectionType());
                currentStat.setDate(stat.getDate());
                currentStat.setRecordId(stat.getId());
                currentStat.setRequestCount(stat.getRequests());
                currentStat.setCachedRequestCount(stat.getDoubletapWinners());
                currentStat.setCompressedBytes(stat.getCompressedContentLengthFromNetwork());
                currentStat.setCachedBytes(stat.getBytesFromCache());
                currentStat.setVideoBytes(stat.getOriginalContentLengthFromNetwork());
                currentStat.setVideoSavedBytes(stat.getVideoSavings());
                currentStat.setBondedBytes(stat.getBondMode());
                currentStat.setTunnelledBytes((stat.getBytesInEncrypted() + stat.getBytesOutEncrypted()));
                currentStat.setPrefetchedBytes(stat.getUnSecuredWifiSessions());
                currentStat.setPrefetchedCount(stat.getSecuredWifiSessions());
                stats.add(currentStat);
            } else {
                currentStat.addSavedBytes(stat.getTotalSavings());
                currentStat.addTotalBytes(stat.getBytesTotal());
                currentStat.addReportedBytes(stat.getBytesTotal());
                currentStat.addRequestCount(stat.getRequests());
                currentStat.addCachedRequestCount(stat.getDoubletapWinners());
                currentStat.addCompressedBytes(stat.getCompressedContentLengthFromNetwork());
                currentStat.addCachedBytes(stat.getBytesFromCache());
                currentStat.addVideoBytes(stat.getOriginalContentLengthFromNetwork());
                currentStat.addVideoSavedBytes(stat.getVideoSavings());
                currentStat.addBlockedBytes(stat.getRequestsThrottled());
                currentStat.addBlockedCount(stat.getRequestsBlocked());
                currentStat.addBondedBytes(stat.getBondMode());
                currentStat.addTunnelledBytes((stat.getBytesInEncrypted() + stat.getBytesOutEncrypted()));
                currentStat.addPrefetchedBytes(stat.getUnSecuredWifiSessions());
                currentStat.addPrefetchedCount(stat.getSecuredWifiSessions());
            }

            addSessionSavers(stats, index, stat, dateRanges, groupBySite);
        }
    }

    public long countWifiBytesProtectedToday() {
        return countWifiBytesProtected(daysSinceFirstRun(preferences));
    }

    /**
     * Adds countEntries and sumEntries of the primary store over the window, using the app-scoped
     * Wi-Fi filter. A non-null minAge returns that figure alone. Without it the window is the
     * configured quota range, and the secondary store's figures from time 0 are added too. An
     * SQLException in either store is logged, and whatever was already added is kept.
     */
    public long countWifiBytesProtected(Integer minAge) {
        long totalBytes = 0;
        long start = DateUtils.offsetTimeMillis(
                null,
                null,
                null,
                -(minAge != null ? minAge.intValue() :
                        MoboConfigInstance.get().getGlobal().getMaxServerQuotaRange()),
                0, 0, 0, 0
        );
        FeatureFilter wifiFilter = FeatureFilter.WIFI_ONLY;
        FeatureFilter.ChainedFeatureFilter chainedFilter = buildFilter(wifiFilter);
        try {
            primaryStore.open();
            totalBytes += primaryStore.countEntries(start, System.currentTimeMillis(), chainedFilter);
            totalBytes += primaryStore.sumEntries(start, System.currentTimeMillis(), chainedFilter);
        } catch (SQLException e) {
            LOG.error("computeWifiBytesProtected error:" + e);
        } finally {
            primaryStore.close();
        }
        if (minAge != null) {
            return totalBytes;
        }
        try {
            secondaryStore.open();
            totalBytes += secondaryStore.countEntries(0, System.currentTimeMillis(), chainedFilter);
            totalBytes += secondaryStore.sumEntries(0, System.currentTimeMillis(), chainedFilter);
        } catch (SQLException e) {
            LOG.error("computeWifiBytesProtected error:" + e);
        } finally {
            secondaryStore.close();
        }
        return totalBytes;
    }

    /**
     * Merges rows that share an address. The first row with an address is kept and later rows are
     * added into it, so input objects are changed. A null address is a valid HashMap key and
     * groups those rows. The result is sorted in descending natural order, so ConnectionStats must
     * be Comparable or the sort throws ClassCastException.
     */
    public List<ConnectionStats> mergeSavers(List<ConnectionStats> savers) {
        HashMap<String, ConnectionStats> merged = new HashMap<String, ConnectionStats>();

        for (ConnectionStats stat : savers) {
            ConnectionStats updated = merged.get(stat.getAddress());

            if (updated == null) {
                merged.put(stat.getAddress(), stat);
            } else {
                updated.addTotalBytes(stat.getTotalBytes());
                updated.addBypassedBytes(stat.getBypassedBytes());
                updated.addOptimizedBytes(stat.getOptimizedBytes());
                updated.addCompressionSavedBytes(stat.getCompressionSavedBytes());
                updated.addCacheSavedBytes(stat.getCacheSavedBytes());
                updated.addSavedBytes(stat.getSavedBytes());
                updated.addCacheableBytes(stat.getCacheableBytes());
                // The tracked id and count are set from the sums of attempts and recovered values
                // of the two rows being merged.
                updated.setTrackedId(updated.getAttempts() + stat.getAttempts());
                updated.setTrackedCount(updated.getRecovered() + stat.getRecovered());
                updated.addDownloadDuration(stat.getDownloadDuration());
                updated.addUploadDuration(stat.getUploadDuration());
                updated.addResponseCount(stat.getResponseCount());
                updated.addBlockedResponseCount(stat.getBlockedResponseCount());
                updated.addBondedBytes(stat.getBondedBytes());
                updated.addTunnelledBytes(stat.getTunnelledBytes());
            }
        }

        Set<String> values = merged.keySet();
        List<ConnectionStats> mergedConnectionStats = new ArrayList<ConnectionStats>();
        for (String value : values) {
            mergedConnectionStats.add(merged.get(value));
        }
        Collections.sort(mergedConnectionStats, Collections.reverseOrder());

        return mergedConnectionStats;
    }

    /**
     * Returns a new empty list for null input. Otherwise it changes and returns the given list:
     * records outside the app-scoped filter are removed, and with mergeCellular true, cellular
     * records whose active network is Wi-Fi get a byte total of 0. The list must support removal
     * by index.
     */
    public final List<CacheEntryAccessor> filterSessions(List<CacheEntryAccessor> records, boolean mergeCellular) {

        if (records == null) {
            return new ArrayList<CacheEntryAccessor>();
        }

        FeatureFilter.ChainedFeatureFilter chainedFilter = new FeatureFilter.ChainedFeatureFilter(Constants.getAppId(), null);

        int size = records.size();

        for (int i = 0; i < size; ++i) {
            CacheEntryAccessor record = records.get(i);
            if (!chainedFilter.matches(record)) {
                // After a removal the index and size step back so the element that shifted into
                // this slot is checked next. Example: for [A kept, B removed, C] B is removed at
                // index 1, i returns to 0 and then 1, and C is checked.
                records.remove(i);
                i--;
                size--;
                continue;
            }

            if (mergeCellular) {
                if (ConnectionType.CELLULAR == record.getConnectionType()
                        && ConnectionType.WIFI == record.getActiveNetwork()) {
                    record.setBytesTotal(0L);
                }
            }
        }

        return records;
    }

    /**
     * Returns the position of the first row whose package name equals id, or -1. Rows with a null
     * package name are skipped, and a null id never matches.
     */
    public int indexOfDevice(String id, List<ConnectionStats> accumulators) {
        int result = 0;
        for (ConnectionStats accumulator : accumulators) {
            if (accumulator.getPackageName() != null && accumulator.getPackageName().equals(id)) {
                return result;
            }
            result++;
        }

        return -1;
    }

    /**
     * For each row in order, tries an exact address match first, then UrlUtils.matchesDomain of
     * the row's name against the id made into a URL by toUrl. The first row that matches either
     * way wins; -1 means none did.
     */
    public int indexOfDomain(String id, List<ConnectionStats> accumulators) {
        int result = 0;
        for (ConnectionStats accumulator : accumulators) {
            if (accumulator.getAddress() != null && accumulator.getAddress().equals(id)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Found Domain match (Domain): " + id);
                }
                return result;
            }

            if (UrlUtils.matchesDomain(accumulator.getName(), toUrl(id))) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Found Domain match (URL): " + accumulator.getName());
                }
                return result;
            } else {
                result++;
            }
        }

        return -1;
    }

    /**
     * Returns the first record whose key equals the given key, or null when none does.
     */
    public CacheEntryRecord findTrackedSite(String key, List<CacheEntryRecord> trackedSites) {
        for (CacheEntryRecord trackedSite : trackedSites) {
            if (trackedSite.getKey().equals(key)) {
                return trackedSite;
            }
        }

        return null;
    }

    /**
     * Returns the first row with the same package name and date as the record and, when
     * groupBySite is set, the same host name. A null record returns null. Rows must have non-null
     * package and host names, because equals is called on them.
     */
    public ConnectionStats findMatchingSaver(CacheEntryAccessor record, List<ConnectionStats> accumulator, boolean groupBySite) {
        ConnectionStats updated;
        if (record == null) {
            return null;
        }

        for (Iterator it = accumulator.iterator(); it.hasNext(); ) {
            updated = (ConnectionStats) it.next();

            if (updated.getPackageName().equals(record.getStatSource())
                    && updated.getDate() == record.getDate()
                    && (!groupBySite || updated.getHostName().equals(record.getReferrerDomain()))) {
                return updated;
            }
        }

        return null;
    }

    public List<ConnectionStats> getAllSavers() {
        return getAllSaversFiltered(mergeCellular);
    }

    /**
     * Reads the primary store and then the secondary store from time 0 to now into one list. Since
     * collectTopSavers matches against the whole list, rows from both stores with the same key are
     * combined. Each store's open failure is swallowed separately, so one store can still
     * contribute.
     */
    public List<ConnectionStats> getAllSaversFiltered(boolean includeAll) {
        ArrayList<ConnectionStats> stats = new ArrayList<ConnectionStats>();

        long firstTime = 0;
        long end = new Date().getTime();

        try {
            primaryStore.open();
            try {
                collectTopSavers(primaryStore, stats, firstTime, end, includeAll);
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
        /* ignore */
        }

        try {
            secondaryStore.open();
            try {
                collectTopSavers(secondaryStore, stats, firstTime, end, includeAll);
            } finally {
                secondaryStore.close();
            }
        } catch (SQLException e) {
        /* ignore */
        }

        return stats;
    }

    /**
     * Builds day-sized boundaries and feeds each range from both stores into addRangeSavers,
     * secondary first, with the same index for both. The start is two steps of the second offset
     * argument before the date of the first secondary record returned, or before now when there
     * are none. Both stores stay open for the whole walk and savers is changed in place.
     */
    public void gatherAllTopSavers(List<ConnectionStats> savers) {
        List<Long> dateRanges = new ArrayList<Long>();
        try {
            primaryStore.open();
            try {
                secondaryStore.open();
                try {
                    List<CacheEntryAccessor> userStats = secondaryStore.findRange(0, System.currentTimeMillis());

                    long start;
                    long end;

                    if (userStats != null && userStats.size() > 0) {
                        start = DateUtils.offsetTimeMillis(
                                new Date(userStats.get(0).getDate()),
                                -2,
                                0, 0,
                                0, 0, 0, 0
                        );
                        end = DateUtils.offsetTimeMillis(
                                (Date) null,
                                1,
                                0, 0,
                                23, 59, 59, 999
                        );
                    } else {
                        start = DateUtils.offsetTimeMillis(
                                (Date) null,
                                -2,
                                0, 0,
                                0, 0, 0, 0
                        );
                        end = DateUtils.offsetTimeMillis(
                                (Date) null,
                                0,
                                0, 0,
                                23, 59, 59, 999
                        );
                    }

                    // Each new boundary is the previous one advanced by 1 in the second offset
                    // argument with the trailing fields set to 23, 59, 59 and 999. The loop stops
                    // once a boundary passes end, and with a single boundary no range is read.
                    while (start <= end) {
                        dateRanges.add(start);
                        start = DateUtils.offsetTimeMillis(
                                new Date(start),
                                1,
                                0, 0,
                                23, 59, 59, 999);
                    }

                    for (int index = 0; index < dateRanges.size() - 1; index++) {
                        userStats = secondaryStore.findPage(dateRanges.get(index), dateRanges.get(index + 1));
                        addRangeSavers(userStats, savers, index, dateRanges);

                        List<CacheEntryAccessor> dailyStats = primaryStore.findPage(dateRanges.get(index), dateRanges.get(index + 1));
                        addRangeSavers(dailyStats, savers, index, dateRanges);
                    }
                } finally {
                    secondaryStore.close();
                }
            } finally {
                primaryStore.close();
            }
        } catch (SQLException e) {
            LOG.error("Gather all top savers error", e);
        }
    }

    /**
     * With current true, counts the records of the secondary store that survive filterSessions.
     * Otherwise it counts the distinct stat sources in the primary store within the configured
     * quota range that survive it. The store casts and the SQLException handling work as in
     * countWebsitesProtected.
     */
    public long countAppsProtected(boolean current) {
        if (current) {
            MonthlyStatsDao monthlyStore = null;
            try {
                monthlyStore = (MonthlyStatsDao) secondaryStore;
                monthlyStore.open();
                return filterSessions(monthlyStore.findAll(), false).size();
            } catch (SQLException e) {
                LOG.error("getAppsProtected error:" + e);
                return 0;
            } finally {
                if (monthlyStore != null) {
                    monthlyStore.close();
                }
            }
        } else {
            UserStatisticsDao dailyStore = null;
            try {
                dailyStore = (UserStatisticsDao) primaryStore;
                dailyStore.open();
                long start = DateUtils.offsetTimeMillis(
                        null,
                        null,
                        null,
                        -MoboConfigInstance.get().getGlobal().getMaxServerQuotaRange(),
                        0, 0, 0, 0
                );
                long end = System.currentTimeMillis();
                List<CacheEntryAccessor> userStats = dailyStore.findDistinctStatSources(start, end);
                return filterSessions(userStats, false).size();
            } catch (SQLException e) {
                LOG.error("getAppsProtected error:" + e);
                return 0;
            } finally {
                if (dailyStore != null) {
                    dailyStore.close();
                }
            }
        }
    }


    /**
     * Inner class that sorts rows from largest to smallest, by total duration when sortByTotal is
     * set and by end time otherwise. Example: durations 5 and 9 put the 9 row first.
     * collectTopSavers builds it from its includeAll flag.
     */
    public class SavingsComparator implements Comparator<ConnectionStats> {
        public final boolean sortByTotal;

        public SavingsComparator(boolean includeAll) {
            sortByTotal = includeAll;
        }

        @Override
        public int compare(ConnectionStats o1, ConnectionStats o2) {
            Long theTime1Size = sortByTotal ? o1.getTotalDuration() : o1.getEndTime();
            Long theTime2Size = sortByTotal ? o2.getTotalDuration() : o2.getEndTime();
            return theTime2Size.compareTo(theTime1Size);
        }
    }

    /**
     * Holds two totals from getBoostedBytes: saved bytes first, then total bytes.
     */
    public static class UsageTotals {

        public final long savedBytes;
        public final long totalBytes;

        public UsageTotals(long savedBytes, long totalBytes) {
            this.savedBytes = savedBytes;
            this.totalBytes = totalBytes;
        }

        public long getSavedBytes() {
            return savedBytes;
        }

        /**
         * Returns 0 when either total is 0. Otherwise the division runs in float arithmetic
         * because saved bytes are cast to float, the result is scaled to a percentage, and
         * StringUtils.roundTo rounds it to one decimal place. Example: 250 of 1000 gives 25.0.
         * Each call that gets past the zero check logs at warn level.
         */
        public double getPerformanceIncrease() {
            if (this.totalBytes == 0 || savedBytes == 0) return 0;
            double result = (float) savedBytes / totalBytes * 100;
            LOG.warn("DTSTAT: PerformanceIncrease: {}", result);
            return StringUtils.roundTo(result, 1);
        }

        public long getTotalBytes() {
            return totalBytes;
        }
    }

    /**
     * Inner file filter that passes the length of each path it is asked about to
     * entry.setBytesTotalFromFile. It rejects every path, so a listing through it returns nothing
     * and is used only for this effect.
     */
    public class SizeAccumulatingFilter implements FileFilter {
        public ConnectionStats entry;

        public SizeAccumulatingFilter(ConnectionStats entry) {
            this.entry = entry;
        }

        @Override
        public boolean accept(File pathname) {
            entry.setBytesTotalFromFile(pathname.length());
            return false;
        }
    }
}
