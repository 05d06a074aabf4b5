/*
 * Exports network usage as CSV files for problem reports: per-day device totals, per-app totals in
 * 30-day windows, and since-boot traffic counters. The daily and per-app writers check the Android
 * version and the usage-access app-op, then fetch the subscriber ID. They loop from a start date
 * sixty days before first install up to now, and each step returns the end of its window as the
 * next start. Each window query goes through NetworkStatsManager and becomes one CSV row per
 * connection type, written by row writers that share one date format. A null subscriber ID drops
 * every MOBILE row, leaving only WIFI rows.
 */
package app.foreground;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.api.BaseProblemReporter;
import app.api.ProblemReports;
import app.inject.AppBootstrap;
import app.inject.DeviceIdProvider;
import app.settings.DateUtils;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.vpn.control.ProblemReporterSubmitter;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

public class DataUsageStats extends BaseProblemReporter {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(DataUsageStats.class.getSimpleName());
    /**
     * Database and shared-preferences directory paths, handed out as this reporter's subdirectory
     * list by getSubdirectories.
     */
    public static final String[] skippedDirs =
            {
                    MoboPaths.DATABASE_DIR.toString(),
                    MoboPaths.SHARED_PREFS_DIR.toString(),
            };
    public final Context context;
    /**
     * Formats each row's day as month/day/year in the default locale and time zone; both row
     * writers share this one instance.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    public DataUsageStats(Context context) {
        this.context = context;
    }


    /**
     * Writes one WIFI row and, when a subscriber ID is known, one MOBILE row summing a single
     * uid's traffic over a 30-day window, then returns the window end so the caller can chain
     * windows. The query begins at the given timestamp, but the row is dated with that day's
     * start. Example: a start at 14:00 on day D queries from 14:00 on D up to one millisecond
     * before the midnight that begins D+30, and returns that midnight.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final long writeDetailedUsage(long startDateMillis, String label, int uid, NetworkStatsManager usageStatsManager, String subscriberId, Writer writer) throws RemoteException, IOException {

        long dayStartMillis = DateUtils.startOfDayMillis(startDateMillis);
        long endDateMillis = thirtyDayWindowEnd(dayStartMillis);
        // Each query ends one millisecond before the window end, so consecutive windows do not
        // share the boundary instant.
        NetworkStats networkStats;

        // wlan
        networkStats = usageStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI,"",
                startDateMillis,endDateMillis - 1,uid);
        writeDetailedRow(writer, networkStats, "WIFI", dayStartMillis, label);
        // Closed before the variable is reused for the mobile query.
        networkStats.close();
        // mobile
        if (subscriberId != null) {
            networkStats = usageStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, subscriberId,
                    startDateMillis, endDateMillis - 1, uid);
            writeDetailedRow(writer, networkStats, "MOBILE", dayStartMillis, label);
            networkStats.close();
        }

        return endDateMillis;
    }

    /**
     * Truncates to the start of the local day and adds 30 calendar days through Calendar in the
     * default time zone. The result therefore lands on local midnight even when a daylight-saving
     * change makes the span differ from 30 times 24 hours.
     */
    public final long thirtyDayWindowEnd(long timestamp) {
        // start at the beginning of the day
        timestamp = DateUtils.startOfDayMillis(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        cal.add(Calendar.DATE, 30);
        return cal.getTimeInMillis();
    }

    /**
     * Same truncation with a one-day step; writeDeviceSummary chains it to walk the range day by
     * day.
     */
    public final long nextDayStart(long timestamp) {
        timestamp = DateUtils.startOfDayMillis(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        cal.add(Calendar.DATE, 1);
        return cal.getTimeInMillis();
    }

    /**
     * Drains every bucket of the query, summing received and sent bytes, then appends
     * date,type,rx,tx,label. An empty result still writes a row with zero totals. The label is
     * appended exactly as given, without quoting.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void writeDetailedRow(Writer writer, NetworkStats stats, String type, long date, String label) throws IOException {

        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long totalRx = 0;
        long totalTx = 0;
        long chunkRx;
        long chunkTx;
        while (stats.hasNextBucket()) {
            stats.getNextBucket(bucket);
            chunkRx = bucket.getRxBytes();
            chunkTx = bucket.getTxBytes();
            totalRx += chunkRx;
            totalTx += chunkTx;
        }

        writer.append(dateFormat.format(date))
                .append(',').append(type)
                .append(',').append(String.valueOf(totalRx))
                .append(',').append(String.valueOf(totalTx))
                .append(',').append(label)
                .append('\n');
    }

    /**
     * Writes the device-wide bucket as date,type,rx,tx, matching the header that writeDailyStats
     * puts first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void writeSummaryRow(Writer writer, NetworkStats.Bucket bucket, String type, long date) throws IOException {
        writer.append(dateFormat.format(date))
                .append(',').append(type)
                .append(',').append(String.valueOf(bucket.getRxBytes()))
                .append(',').append(String.valueOf(bucket.getTxBytes()))
                .append('\n');
    }

    /**
     * Chains 30-day windows for one package from the start date until a returned window end
     * reaches the current time. Example: an app installed 10 days ago gets a start 70 days back,
     * and windows end 40 days ago, 10 days ago and 20 days ahead, so three windows are written. A
     * package without ApplicationInfo is only logged.
     */
    public final void writePerAppUsage(PackageInfo pkg, NetworkStatsManager statsManager, String subscriberId, Writer writer) throws PackageManager.NameNotFoundException, IOException, RemoteException {

        ApplicationInfo info = pkg.applicationInfo;
        if (info != null) {
            long startDate = getStartDateMillis();
            long endDate = System.currentTimeMillis();
            while (true) {
                startDate = writeDetailedUsage(startDate, pkg.packageName, info.uid, statsManager, subscriberId, writer);
                if (startDate >= endDate)
                    break;
            }
        } else {
            logger.error("No ApplicationInfo for {}", pkg.packageName);
        }

    }

    /**
     * Start of the first-install day minus 60 calendar days. A NameNotFoundException from the
     * install-time lookup propagates to the writers, which log it and stop.
     */
    public final long getStartDateMillis() throws PackageManager.NameNotFoundException {
        // 60 days before the installation day
        long installationMillis = AppBootstrap.getFirstInstallTime(context);
        long startDate = DateUtils.startOfDayMillis(installationMillis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(startDate));
        cal.add(Calendar.DATE, -60);
        return cal.getTimeInMillis();
    }

    /**
     * Queries device totals for one day: from the given start to one millisecond before the next
     * local midnight. It writes a WIFI row and an optional MOBILE row dated at that day's start,
     * then returns the next midnight. Example: for an app installed today, the loop starts 60 days
     * back and makes 61 passes, one per day through today.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final long writeDeviceSummary(long startDate, NetworkStatsManager statsManager, String subscriberId, Writer writer) throws RemoteException, IOException {
        // query one day at a time
        long dayStart = DateUtils.startOfDayMillis(startDate);
        long endDate = nextDayStart(dayStart);
        NetworkStats.Bucket bucket;

        bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "",
                startDate, endDate - 1);
        writeSummaryRow(writer, bucket, "WIFI", dayStart);

        if (subscriberId != null) {
            bucket = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId,
                    startDate, endDate - 1);
            writeSummaryRow(writer, bucket, "MOBILE", dayStart);
        }

        return endDate;
    }

    /**
     * Returns null when the phone-state permission is missing or the telephony call throws
     * SecurityException; a null here drops MOBILE rows in both CSV writers. The lint suppression
     * relies on the explicit permission check above.
     */
    @SuppressLint("MissingPermission")
    public final String getSubscriberId() {
        String subscriberId;
        if (hasPhoneStatePermission()) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                subscriberId = manager.getSubscriberId();
            } catch (SecurityException e) {
                logger.warn("Unable to get subscriber ID, missing mobile stats", e);
                subscriberId = null;
            }
        } else {
            logger.warn("Missing READ_PHONE_STATE, unable to get subscriber ID, missing mobile stats");
            subscriberId = null;
        }
        return subscriberId;
    }

    /**
     * Runtime check of DeviceIdProvider's phone permission; getNames uses it to decide whether to
     * request that permission.
     */
    public final boolean hasPhoneStatePermission() {
        int state = ContextCompat.checkSelfPermission(context, DeviceIdProvider.PHONE_PERMISSION);
        return state == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Usage access is an app-op rather than a runtime permission, so it is read through
     * AppOpsManager for this uid and package. Only MODE_ALLOWED counts, so default or errored
     * modes read as not granted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Shows the background-send dialog with localized title, message and button, then builds a
     * report labelled for the deeplink path, with this object as its reporter, and sends it. A
     * non-Activity argument throws IllegalArgumentException before anything is shown or sent.
     */
    @Override
    public void submitReport(Object activity, String email, StoreManager billingManager, SettingsStore2 preferences, ProblemReporterSubmitter defaultVpnLogReporter) {
        if (activity instanceof Activity) {
            Activity act = (Activity) activity;
            UiHelper.showAlertDialogWithExit(act,
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prBackgroundSendTitle.name()),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prBackgroundSendMessage.name()),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prBackgroundSendButton.name()),
                    false);

            ProblemReports.sendReportWithCallback(
                    ProblemReports.buildReport(true, null, null, "PR Deeplink", null, billingManager, this, preferences),
                    null, defaultVpnLogReporter, preferences, null, null, true, true);
        } else {
            throw new IllegalArgumentException("Must call this with an Activity");
        }
    }

    /**
     * True only on M or later, with the usage-access prompt enabled in global config, and with
     * usage access not yet granted.
     */
    @Override
    public boolean needsUsageAccessPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MoboConfigInstance.get().getGlobal().isPromptUsageAccess()
                && !hasUsageStatsPermission()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists runtime permissions still needed for usage stats: the phone permission, under the same
     * version and config conditions as the usage-access prompt. Otherwise the list is empty.
     */
    @Override
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        // for data usage stats
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MoboConfigInstance.get().getGlobal().isPromptUsageAccess()) {
            if (!hasPhoneStatePermission()) {
                names.add(DeviceIdProvider.PHONE_PERMISSION);
            }
        }
        return names;
    }

    /**
     * Writes date,conn_type,rx,tx rows, one pass per day from the start date to now. Without M or
     * usage access no file is created. Install-date or stats-service failures are logged, leaving
     * the header and any rows already written. The writer is closed in every case, and IOException
     * propagates.
     */
    @Override
    public void writeDailyStats(String fileName) throws IOException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasUsageStatsPermission()) {
            FileWriter writer = new FileWriter(fileName);
            try {
                // get summary for each day

                writer.append("date,conn_type,rx,tx\n");

                String subscriberId = getSubscriberId();
                NetworkStatsManager statsManager = context.getSystemService(NetworkStatsManager.class);
                long startDate = getStartDateMillis();
                long endDate = System.currentTimeMillis();
                while (true) {
                    startDate = writeDeviceSummary(startDate, statsManager, subscriberId, writer);
                    if (startDate >= endDate)
                        break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                logger.error("Unable to get installation date", e);
            } catch (RemoteException e) {
                logger.error("Unable to get NetworkStatsManager summary", e);
            } finally {
                writer.close();
            }
        } else {
            logger.warn("Unable to generate daily stats, lacking data usage permission");
        }
    }

    /**
     * Same guard and closing as writeDailyStats, but writes per-app rows for each installed
     * package in list order. A NameNotFoundException or RemoteException stops the loop, so later
     * packages get no rows.
     */
    @Override
    public void writeAppStats(String fileName) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasUsageStatsPermission()) {
            FileWriter writer = new FileWriter(fileName);
            try {
                writer.append("date,conn_type,rx,tx,app\n");

                String subscriberId = getSubscriberId();
                NetworkStatsManager statsManager = context.getSystemService(NetworkStatsManager.class);
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> installed = pm.getInstalledPackages(0);
                for (PackageInfo pkg : installed) {
                    writePerAppUsage(pkg, statsManager, subscriberId, writer);
                }
            } catch (PackageManager.NameNotFoundException e) {
                logger.error("Unable to get installation date", e);
            } catch (RemoteException e) {
                logger.error("Unable to get NetworkStatsManager summary", e);
            } finally {
                writer.close();
            }
        } else {
            logger.warn("Unable to generate daily stats, lacking data usage permission");
        }
    }

    /**
     * Writes TrafficStats counters, which count from device boot, for all interfaces and for
     * mobile. This runs on any version and without a permission check. The boot time is computed
     * only for the log line.
     */
    @Override
    public void writeSummaryStats(String fileName) throws IOException {

        // get boot timestamp
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        logger.warn("Millis since boot: " + SystemClock.elapsedRealtime() + " bootTime: " + bootTime);

        FileWriter writer = new FileWriter(fileName);
        try {
            writer.append("conn_type,rx,tx\n");

            writer.append("ALL")
                    .append(',').append(String.valueOf(TrafficStats.getTotalRxBytes()))
                    .append(',').append(String.valueOf(TrafficStats.getTotalTxBytes()))
                    .append('\n');

            writer.append("MOBILE")
                    .append(',').append(String.valueOf(TrafficStats.getMobileRxBytes()))
                    .append(',').append(String.valueOf(TrafficStats.getMobileTxBytes()))
                    .append('\n');

        } finally {
            writer.close();
        }
    }

    @Override
    public String[] getSubdirectories() {
        return skippedDirs;
    }
}
