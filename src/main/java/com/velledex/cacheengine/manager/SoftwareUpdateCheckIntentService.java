/*
 * Checks a remote service for a newer app version, fetches the APK and then either opens the
 * system installer or posts an update notification. onHandleIntent takes one of two paths: with
 * the invoke extra set it goes straight to installUpdate. Otherwise checkForNewVersion compares
 * the installed versionName with the version fetched for the owner guid, records a newly seen
 * version and resets the notification counters. Then, if the client is enabled, it installs
 * automatically or shows a throttled notification. Both the install and notify paths need the APK
 * at getDownloadPath and download it on demand, and installation is refused when the archive's
 * signatures differ from the installed app's. The dismiss count and last-shown time live in the
 * shared settings store, and SoftwareUpdateManager increments the dismiss count when the
 * notification's delete intent fires.
 */
package com.velledex.cacheengine.manager;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import platform.compat.PendingIntents;
import app.foreground.UiHelper;
import app.foreground.ForegroundController;
import app.settings.SettingsStore2;
import app.settings.Version;
import app.cache.file.AbstractConnectionManager;
import app.vpn.control.PrivacyToggle;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.billing.product.DeviceInfo;
import app.api.SoftwareUpdater;
import app.api.HttpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;

import javax.inject.Inject;

import org.slf4j.Logger;

import static app.settings.SettingKey.AUTOUPDATE_ENABLED;
import static app.settings.SettingKey.ENABLED;
import static app.settings.SettingKey.LAST_UPDATE_NOTIFICATION_SHOWN_TIME;
import static app.settings.SettingKey.LATEST_VERSION_AVAILABLE;
import static app.settings.SettingKey.MMC_OWNER_GUID;
import static app.settings.SettingKey.UPDATE_NOTIFICATION_DISMISS_TIMES;
import static app.settings.SettingKey.UPDATE_NOTIFICATION_INTERVAL_TIME_MILLIS;

/**
 * As an IntentService it handles queued intents one at a time on a single worker thread and stops
 * itself when the queue is empty, so the network and file work below runs off the main thread.
 */
public class SoftwareUpdateCheckIntentService extends IntentService {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SoftwareUpdateCheckIntentService.class.getSimpleName());
    /**
     * The injected fields stay null until onCreate runs the component's inject, so no method below
     * may run before onCreate has finished.
     */
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public AbstractConnectionManager connectionDetailsManager;
    @Inject
    public DeviceInfo clientContext;
    @Inject
    public PrivacyToggle platformRestrictions;
    /**
     * Created in onCreate and then used by onHandleIntent and onDestroy.
     */
    public ForegroundController lifecycleHelper;
    /**
     * Read from the global config when the service is constructed; shouldShowNotification stops
     * showing once the stored dismiss count reaches this value.
     */
    public final int maxShowTimes = MoboConfigInstance.get().getGlobal().getUpdateNotificationMaxShowTimes();

    public SoftwareUpdateCheckIntentService() {
        super("SoftwareUpdateCheckIntentService");
    }

    /**
     * Called when the installed version is already current or newer, and when a downloaded APK
     * fails the signature check. A failed delete is only logged, so the file can remain and
     * isUpdateDownloaded will still treat it as downloaded.
     */
    public final void cleanupDownloadedApk() {
        final File downloadFile = new File(getDownloadPath());
        if (downloadFile.exists()) {
            logger.warn("SoftwareUpdate: Cleaning up downloaded apk: " + downloadFile.getAbsolutePath());
            if (!downloadFile.delete()) {
                // Ignore: Best effort to cleanup
                logger.debug("Failed to delete downloaded update: {}", downloadFile);
            }
        }
    }

    /**
     * Returns true only when the fetched version is strictly greater than the installed
     * versionName. When the config is Wi-Fi only and the connection is not WIFI, it returns false
     * before any network call. Example: installed 2.3, fetched 2.4 and stored latest 2.3.5 gives
     * true, resets the counters and stores 2.4. A later run that fetches 2.4 again keeps the
     * counters, so the dismiss limit carries over between checks of the same version.
     */
    public final Boolean checkForNewVersion() {
        if (MoboConfigInstance.get().getGlobal().isSoftwareUpdateWifiOnly()) {
            final ConnectionType connectionType = connectionDetailsManager.getConnectionType();
            if (connectionType != ConnectionType.WIFI) {
                logger.warn("SoftwareUpdate: Skipping software update check, ConnectionType=" + connectionType);
                return false;
            }
        }
        final String mcog = getOwnerGuid();
        try {
            final PackageManager pm = getPackageManager();
            final PackageInfo pinf = pm.getPackageInfo(getPackageName(), 0);

            final String versionName = pinf.versionName;
            logger.warn("SoftwareUpdate: Current version:" + versionName);
            // The owner guid may be the config default when none is stored, as getOwnerGuid
            // decides.
            final Version mmcVersion = SoftwareUpdater.INSTANCE.fetchLatestVersionForOwner(mcog, moboSharedPrefs);

            logger.warn("SoftwareUpdate: Current version=" + versionName + " MMC Vesion: " + mmcVersion);
            if (mmcVersion.isGreaterThan(new Version(versionName))) {
                logger.warn("SoftwareUpdate: Newer version available, Current version=" + versionName + " MMC Vesion: " + mmcVersion);
                Version prevLatestVersion = new Version(moboSharedPrefs.getStringValue(LATEST_VERSION_AVAILABLE));
                // Compares against the last version recorded in settings, not the installed one,
                // so the counters reset once per newly published version rather than on every
                // check.
                if (mmcVersion.isGreaterThan(prevLatestVersion)) {
                    //newer version available, reset counters
                    moboSharedPrefs.setIntValue(UPDATE_NOTIFICATION_DISMISS_TIMES, 0);
                    // Clearing the last-shown time to 0 means the next shouldShowNotification
                    // interval test starts fresh for the new version.
                    moboSharedPrefs.setLongIfChanged(LAST_UPDATE_NOTIFICATION_SHOWN_TIME, 0);
                    moboSharedPrefs.setStringValue(LATEST_VERSION_AVAILABLE, mmcVersion.toString());
                }
                return true;
            } else {
                // Cleanup any outstanding downloaded update - they're no longer relevant
                cleanupDownloadedApk();
            }
        } catch (Throwable error) {
            // Any Throwable, including a package lookup failure or a failed fetch, is logged and
            // turned into a false result instead of stopping the service.
            logger.error("Unexpected error getting version for {}: {}", mcog, error.getMessage());
        }
        return false;
    }

    /**
     * Returns true only on HTTP 200. A missing upgrade URL surfaces as NotFoundException and
     * returns false without any request being made. Other status codes are only logged and also
     * return false.
     */
    public final boolean downloadUpdate() {
        final String downloadPath = getDownloadPath();
        int statusCode;
        try {
            // The file name comes from clientContext.getSource(), the same value used by
            // getDownloadPath, so the URL and the local file stay paired.
            final String url = SoftwareUpdater.INSTANCE.buildUpgradeUrl(getOwnerGuid()) + "/" + clientContext.getSource();
            statusCode = HttpUtils.downloadToFile(url, downloadPath);
            if (statusCode != HttpURLConnection.HTTP_OK) {
                logger.warn("SoftwareUpdate: Error downloading update, statusCode=" + statusCode);
            } else {
                logger.warn("SoftwareUpdate: Downloaded update: " + downloadPath);
            }
        } catch (NotFoundException notFound) {
            logger.error("No upgrade URL configured");
            return false;
        }
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Only the file's existence is tested, so any file already at the path counts as downloaded.
     * installUpdate's signature check is the gate before installing.
     */
    public final boolean isUpdateDownloaded() {
        File downloadedFile = new File(getDownloadPath());
        if (!downloadedFile.exists()) {
            return downloadUpdate();
        }
        return true;
    }

    /**
     * The broadcast fires when the user removes the notification; SoftwareUpdateManager handles it
     * by adding one to the dismiss count.
     */
    public PendingIntent createDismissIntent() {
        Intent intent = new Intent("com.velledex.cacheengine.DISMISS_UPGRADE_NOTIFICATION_INTENT");
        return PendingIntents.broadcastIntent(this, 232, intent);
    }

    /**
     * Prefers the app's external files directory, which is null when external storage is
     * unavailable, and otherwise uses the configured user directory. The fallback value is
     * concatenated as is, with no separator added before the source name.
     */
    public final String getDownloadPath() {
        String result = MoboPaths.USER_DIR.getValue();
        final File externalFilesDir = this.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            result = externalFilesDir.getAbsolutePath() + File.separator;
        }
        result += clientContext.getSource();
        return result;
    }

    /**
     * Falls back to the global config's owner guid when the stored value is null or empty, so
     * callers always get the configured default instead of a blank guid.
     */
    public String getOwnerGuid() {
        String mcog = moboSharedPrefs.getStringValue(MMC_OWNER_GUID);
        if (mcog == null || mcog.length() == 0) {
            logger.error("No MCOG found - Using Northwind default owner guid.");
            mcog = MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid();
        }
        return mcog;
    }

    /**
     * Tapping the notification sends SOFTWAREUPDATEINVOKE, which SoftwareUpdateManager turns into
     * a service start with the invoke extra, leading to installUpdate. Removing it sends the
     * dismiss broadcast from createDismissIntent.
     */
    public Notification createUpdateNotification() {
        Intent intent = new Intent("com.velledex.cacheengine.SOFTWAREUPDATEINVOKE");
        PendingIntent invokePendingIntent = PendingIntents.broadcastIntent(this, 500, intent);
        NotificationCompat.Builder builder = UiHelper.createNotificationBuilder(this)
                .setContentTitle("Update is available for " + clientContext.getLabel())
                .setContentText("Press here to apply it.")
                .setSmallIcon(clientContext.getNotificationIconRes())
                .setContentIntent(invokePendingIntent)
                .setDeleteIntent(createDismissIntent());

        // setColor needs API 21, so older devices get the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.BLACK);
        }

        final Notification result = builder.build();

        // Assigning the field replaces any flags the builder set and leaves only auto-cancel, so a
        // tap also removes the notification.
        result.flags = Notification.FLAG_AUTO_CANCEL;

        return result;

    }

    /**
     * Returns true only when the archive parses, has this app's package name, and both sides carry
     * a non-empty signature set with equal contents. Comparing as sets ignores order and
     * duplicates. GET_SIGNATURES is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private boolean hasInstalledAppSignature(File apkFile) {
        try {
            final PackageManager pm = getPackageManager();
            final PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                    || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            final PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveInfo.signatures)).equals(new HashSet<>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false only when the signature check rejects the file. The file is then deleted so
     * the next attempt downloads it again.
     */
    public boolean installUpdate() {
        if (isUpdateDownloaded()) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            final File downloadedFile = new File(getDownloadPath());
            if (!hasInstalledAppSignature(downloadedFile)) {
                logger.error("SoftwareUpdate: Downloaded update does not match the installed app signature: " + downloadedFile.getAbsolutePath());
                cleanupDownloadedApk();
                return false;
            }
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a service
            // context rather than an activity.
            intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return true;
    }

    /**
     * The stored counter counts dismissals, not shows. A count of 0 always shows, and a count at
     * or above maxShowTimes never shows. In between, the notification shows only once the interval
     * has passed, and an interval of 0 or less disables the spacing. Example: count 1, interval
     * 86,400,000 ms and last shown 36,000,000 ms ago gives 36,000,000 <= 86,400,000, so it returns
     * false.
     */
    public boolean shouldShowNotification() {
        int timesSoFar = moboSharedPrefs.getIntValue(UPDATE_NOTIFICATION_DISMISS_TIMES);
        if (timesSoFar >= maxShowTimes) {
            logger.warn("SoftwareUpdate: notification already shown " + timesSoFar + ", for version: " + moboSharedPrefs.getStringValue(LATEST_VERSION_AVAILABLE));
            return false;
        }
        if (timesSoFar > 0) {
            long lastTimeShown = moboSharedPrefs.getLongValue(LAST_UPDATE_NOTIFICATION_SHOWN_TIME);
            long intervalMillis = moboSharedPrefs.getLongValue(UPDATE_NOTIFICATION_INTERVAL_TIME_MILLIS);
            if (intervalMillis > 0 && System.currentTimeMillis() - lastTimeShown <= intervalMillis) {
                return false;
            }
        }
        return true;
    }

    /**
     * The shown time is stored before notify, and the next interval check in
     * shouldShowNotification depends on it. When the manager is missing, nothing is stored or
     * posted.
     */
    public void postNotification(int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            logger.warn("SoftwareUpdate: NotificationManager is NULL");
            return;
        }
        moboSharedPrefs.setLongIfChanged(LAST_UPDATE_NOTIFICATION_SHOWN_TIME, System.currentTimeMillis());
        notificationManager.notify(notificationId, notification);
    }

    /**
     * The throttle is checked before isUpdateDownloaded, so no download happens when the
     * notification would be suppressed. The fixed id 4 makes a repost replace the earlier
     * notification.
     */
    @SuppressLint("NewApi")
    public void showUpdateNotificationIfNeeded() {
        if (shouldShowNotification() && isUpdateDownloaded()) {
            postNotification(4, createUpdateNotification());
        }
    }

    @Override
    public void onCreate() {
        // The foreground start happens before injection, and injection has to finish before
        // onHandleIntent reads any injected field.
        super.onCreate();
        lifecycleHelper = new ForegroundController(this);
        lifecycleHelper.startForegroundWithoutIntent();

        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);
    }

    @Override
    public void onDestroy() {
        lifecycleHelper.doNothing();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        logger.warn("SoftwareUpdate: launching SoftwareUpdateCheckIntentService");

        lifecycleHelper.handleIntent(intent);

        // SoftwareUpdateManager sets this extra when the notification is tapped. In that path no
        // version check is made and installUpdate runs directly.
        boolean launchWithInvokeFlag = intent.getBooleanExtra("com.velledex.cacheengine.SOFTWAREUPDATEINVOKE", false);
        if (launchWithInvokeFlag) {
            logger.warn("SoftwareUpdate: invokeUpdater");
            installUpdate();
        } else {
            if (checkForNewVersion()) {
                // Auto-install or notification happens only while the client is enabled.
                // Otherwise a newer version is recorded but nothing more is done.
                if (moboSharedPrefs.getBooleanValue(ENABLED)) {
                    // With auto-update on, the installer opens without any notification, and the
                    // throttle counters are not consulted.
                    if (moboSharedPrefs.getBooleanValue(AUTOUPDATE_ENABLED)) {
                        logger.warn("SoftwareUpdate: about to invoke updater");
                        if (!installUpdate()) {
                            logger.error("SoftwareUpdate: Could not launch update");
                        }
                    } else {
                        showUpdateNotificationIfNeeded();
                    }
                }
            }
        }
    }

}
