/*
 * Serves app statistics to other components as a read-only cursor, and every cursor it returns
 * uses the columns in columnNames. onCreate boots the app. Each query injects the @Inject fields,
 * builds a DataUsageReport from the DAOs and settings, and picks the data by the URI's last path
 * segment. "daily", "weekly" and "monthly" produce rows from ConnectionStats.
 * "total_bytes_in_out_forwarded" and "total_wifis_protected" return a single row with one real
 * value and placeholders elsewhere. insert, delete, update and getType do nothing.
 */
package com.velledex.cacheengine;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.settings.ConnectionStats;
import app.inject.DirectoryReaderFactory;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.store.api.StoreManager;
import app.billing.prefs.RecordDao;
import app.billing.prefs.QueueDao;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDao;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.prefs.MessageDao;
import app.billing.prefs.AccountStore;
import app.billing.prefs.FileStore;
import app.api.CacheManager;
import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.stats.report.SessionStatsLoader;
import app.stats.report.SavingsReportBase;
import app.report.DataUsageReport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * A provider that can be used to query certain
 * statistics data of the app.
 *
 */
public class StatisticsProvider extends ContentProvider {

    /**
     * The logger is static and is set only in onCreate, so it is null if code uses it before the
     * provider has been created.
     */
    public static Logger logger;

    /**
     * The column order is fixed. Single-value rows put the forwarded byte total at index 7 and the
     * protected Wi-Fi count at index 8. List rows fill indexes 0 to 7 from ConnectionStats getters
     * and set index 8 to -1.
     */
    public static final String[] columnNames = {"source", "domain", "timestamp", "saving", "optimization_level", "server_region_host", "server_region_port", "total_traffic", "protected_wifis"};

    /**
     * Flag if it is sdk build.
     */
    public boolean isSdkBuild() {
        return false;
    }

    @Inject
    public SettingsDaoProvider statsRepository;

    @Inject
    public DaoRegistry dataSourceFactory;

    @Inject
    public StoreManager serviceComponent;

    @Inject
    public SettingsStore2 moboSharedPrefs;

    @Inject
    public CacheManager deviceState;

    /**
     * Runs at the start of every query, so the fields are set from the component again each time.
     */
    public void injectDependencies() {
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getContext().getApplicationContext()).getComponent()).inject(this);
    }

    /**
     * Returns null for null or non-numeric text, so "7" gives 7 and "7d" gives null. This lets
     * countProtectedWifis receive null instead of an exception.
     */
    public final Integer parseIntOrNull(String s) {
        if (s == null )
            return null;
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            //Integer field may have non-integer value
            return null;
        }
    }

    /**
     * Gets the number of protected Wi-Fi networks for the given duration.
     *
     * @param duration   the duration over which the data should be summarized, or null.
     * @return long      the number of protected Wi-Fi networks.
     */
    public final long countProtectedWifis(Integer duration){
        return SessionStatsLoader.loadWifiSessions(dataSourceFactory, duration, logger).getSecuredCount();
    }

    /*
     * Set up the provider.
     */
    @Override
    public boolean onCreate() {
        Context c = getContext();
        Application app = (Application)c.getApplicationContext();
        boolean isSdk = isSdkBuild();
        // For non-SDK builds the prefs name is cleared before initApp. isSdkBuild returns false in
        // this class, so this branch runs unless a subclass overrides that method.
        if (!isSdk)
            AppBootstrap.prefsName = null;

        Platform.setSdk(isSdk);
        // Android creates content providers before the Application's onCreate, so the provider
        // initializes the app itself here.
        AppBootstrap.initApp(app);
        logger = MoboLogger.INSTANCE.getLogger(StatisticsProvider.class.getSimpleName());
        return true;
    }

    /*
     * Return the data type for the content.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {

        List<ConnectionStats> connectionStats = new ArrayList<ConnectionStats>();

        //Inject dependencies
        injectDependencies();

        // Both managers stay null if the first getter throws a RuntimeException. If only the
        // second getter throws, the first manager keeps its value. The report is then built with
        // whatever was obtained.
        PreferencesManager preferencesManager = null;
        AccountRepository accountManager = null;
        try {
            preferencesManager = serviceComponent.getPreferencesManager();
            accountManager = serviceComponent.getAccountManager();
        }
        catch (RuntimeException e)
        {
            //Continue the query without preferences and account managers.
        }

        // These are local copies of the injected fields. If either one is null, the query skips
        // all report work and returns a cursor with no rows.
        DaoRegistry dataSourceFactory = this.dataSourceFactory;
        SettingsDaoProvider statsRepository = this.statsRepository;
        if (dataSourceFactory != null && statsRepository != null) {
            RecordDao sourceWifiDao = dataSourceFactory.getRecordDao();
            RecordDao sourceInternetDao = dataSourceFactory.getArchiveDao();
            MessageDao sourceTrafficDao = dataSourceFactory.getMessageDao();
            FileStore accountDao = dataSourceFactory.getTransactionDao();
            AccountStore productDao = dataSourceFactory.getLinkDao();
            SettingsDao statsDao = statsRepository.getSettingsDao();
            QueueDao serverLogsDao = dataSourceFactory.getQueueDao();
            SavingsReportBase savingsReport = new DataUsageReport(sourceWifiDao, sourceInternetDao, sourceTrafficDao, accountDao, productDao,
                    statsDao, serverLogsDao, preferencesManager, accountManager, new DirectoryReaderFactory(), moboSharedPrefs, getContext(), deviceState);
            // Matching ignores case. "daily" returns getMonthlyStats, "weekly" returns
            // getMonthlyTopSavers, and "monthly" has gatherAllTopSavers fill the empty list in
            // place. A null or unknown segment leaves the list empty.
            String duration = uri.getLastPathSegment();
            if ("daily".equalsIgnoreCase(duration)) {
                connectionStats = savingsReport.getMonthlyStats();
            }
            else if ("weekly".equalsIgnoreCase(duration)) {
                connectionStats = savingsReport.getMonthlyTopSavers();
            }
            else if ("monthly".equalsIgnoreCase(duration)) {
                savingsReport.gatherAllTopSavers(connectionStats);
            }else if("total_bytes_in_out_forwarded".equalsIgnoreCase(duration)){
                long totalBytesForwardedFromDevice=0;

                // With exactly two whereArgs, parsed as a start time and an end time, the count
                // covers that range. Any other number of args, including none, counts all records.
                // A parse or SQL failure is logged and leaves the total at 0, so whereArgs
                // {"abc","100"} returns 0.
                if (whereArgs != null && whereArgs.length == 2) {
                    String startTimeStr=whereArgs[0];
                    String endTimeStr=whereArgs[1];

                    try {
                        long startTime = Long.parseLong(startTimeStr);
                        long endTime = Long.parseLong(endTimeStr);
                        totalBytesForwardedFromDevice=sourceWifiDao.countBetween(startTime,endTime);
                    } catch (SQLException | NumberFormatException e){
                        logger.error("totalBytesForwarded Error",e);
                    }
                } else {
                    totalBytesForwardedFromDevice = sourceWifiDao.count();
                }


                MatrixCursor matrixCursor = new MatrixCursor(columnNames);

                // Unused columns get "" or -1 so that the row still has all nine values in column
                // order.
                Object objs[]=new Object[columnNames.length];
                objs[0]="";
                objs[1]="";
                objs[2]=-1;
                objs[3]=-1;
                objs[4]=-1;
                objs[5]="";
                objs[6]="";
                objs[7]=totalBytesForwardedFromDevice;
                objs[8]=-1;
                matrixCursor.addRow(objs);
                return matrixCursor;

            }else if ("total_wifis_protected".equalsIgnoreCase(duration))
            {
                // Here the selection string, not whereArgs, carries the duration. A where of "30"
                // passes 30, and anything non-numeric passes null.
                long totalProtectedWifis = countProtectedWifis(parseIntOrNull(where));
                MatrixCursor matrixCursor = new MatrixCursor(columnNames);
                Object objs[]=new Object[columnNames.length];
                objs[0]="";
                objs[1]="";
                objs[2]=-1;
                objs[3]=-1;
                objs[4]=-1;
                objs[5]="";
                objs[6]="";
                objs[7]=-1;
                objs[8]=totalProtectedWifis;
                matrixCursor.addRow(objs);
                return matrixCursor;
            }
        }

        // This cursor is reached for the list segments, for unknown segments, and when the report
        // could not be built.
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);

        // connectionStats is null only if a report getter returned null, and then the cursor has
        // no rows.
        if (connectionStats != null) {
            // One array is reused for every row. This works because MatrixCursor.addRow copies the
            // values into the cursor.
            Object objs[] = new Object[columnNames.length];
            for (int i = 0; i < connectionStats.size(); i++) {
                ConnectionStats connectionStat = connectionStats.get(i);
                objs[0] = connectionStat.getIpAddress();
                objs[1] = connectionStat.getAddress();
                objs[2] = connectionStat.getRetries();
                objs[3] = connectionStat.getTotalDuration();
                objs[4] = connectionStat.getChannel();
                objs[5] = connectionStat.getLabel();
                objs[6] = connectionStat.getSignalLevel();
                objs[7] = connectionStat.getEndTime();
                objs[8] = -1;
                matrixCursor.addRow(objs);
            }
        }

        return matrixCursor;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        return 0;
    }
}
