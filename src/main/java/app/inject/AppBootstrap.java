package app.inject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.velledex.cacheengine.app.datawhitelist.DataWhitelistUpdateActivity;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.permissions.PermissionRequestActivity;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.MoboConfigParserFactoryImpl;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.ProtectionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;

/**
 * Start-up of the app process: folders, shipped config files and the one {@link AppModule}, plus
 * the small platform helpers the rest of the app calls statically. {@link #initApp} may run more
 * than once and before {@code Application.onCreate}, since the content providers call it first.
 */
public final class AppBootstrap {

    /** Name of the shared preferences file, or null for the default preferences. */
    public static volatile String prefsName;

    /** Folder the shipped YAML config files are copied into (the bin folder). */
    public static volatile String configPath;

    /** The activity the engine opens for the app (the blocked-domain dialog in the VPN build). */
    public static volatile Class<?> appClass;

    /** The listener built at start; held here since SharedPreferences keeps listeners weakly. */
    public static volatile SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public static volatile AppModule appModule;

    private static final Object LOCK = new Object();

    private AppBootstrap() {
    }

    /**
     * Sets up the folders, copies the shipped YAML files into the bin folder and returns the app's
     * one {@link AppModule}. Later calls for the same application return the same module.
     */
    public static AppModule initApp(final Application app) {
        synchronized (LOCK) {
            if (appModule == null || appModule.application != app) {
                setupPathsBlocking(app, false);
                copyConfigAssets(app);
                MoboConfigInstance.setConfigParserFactory(new MoboConfigParserFactoryImpl());
                appModule = new AppModule(app);
            }
            return appModule;
        }
    }

    /**
     * Publishes the built component: the application context becomes the held
     * {@link MelvinorContext}, and the start dependency is kept for the life of the process.
     */
    public static void initComponent(final Context context, final Object component,
            final SharedPreferences.OnSharedPreferenceChangeListener startDependency) {
        if (context instanceof MelvinorContext) {
            MelvinorContextHolder.INSTANCE.setMelvinorContext((MelvinorContext) context);
        }
        preferenceListener = startDependency;
    }

    public static void setAppClass(final Class<?> cls) {
        appClass = cls;
    }

    /**
     * Sets every {@link MoboPaths} folder and creates it. With {@code saveToSdcard} the user folder
     * lives in the app's external files folder when one is mounted.
     */
    public static void setupPathsBlocking(final Context context, final boolean saveToSdcard) {
        final File filesDir = context.getFilesDir();
        File userRoot = filesDir;
        if (saveToSdcard) {
            final File external = context.getExternalFilesDir(null);
            if (external != null) {
                userRoot = external;
            }
        }
        final File dataDir = filesDir.getParentFile();
        setPath(MoboPaths.BIN_DIR, new File(filesDir, "bin"));
        setPath(MoboPaths.USER_DIR, new File(userRoot, "user"));
        // The log files go to USER_DIR/logs (LogFileHandler reads the folder from mobo_user_dir).
        //noinspection ResultOfMethodCallIgnored
        new File(userRoot, "user/logs").mkdirs();
        final String userDir = new File(userRoot, "user").getAbsolutePath();
        if (!userDir.equals(System.getProperty("mobo_user_dir"))) {
            System.setProperty("mobo_user_dir", userDir);
            // The log file handler opened its file under the earlier folder: reopen it here.
            MoboLogger.INSTANCE.resetHandler();
        }
        setPath(MoboPaths.CACHE_DIR, new File(context.getCacheDir(), "cache"));
        setPath(MoboPaths.DATABASE_DIR, context.getDatabasePath("mobo").getParentFile());
        setPath(MoboPaths.SHARED_PREFS_DIR, new File(dataDir, "shared_prefs"));
        configPath = MoboPaths.BIN_DIR.getValue();
    }

    private static void setPath(final MoboPaths path, final File dir) {
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        path.setValue(dir.getAbsolutePath());
    }

    /** Copies every shipped YAML file into the bin folder when missing or older than the install. */
    private static void copyConfigAssets(final Application app) {
        long updated = 0;
        try {
            updated = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        try {
            final String[] names = app.getAssets().list("");
            if (names == null) {
                return;
            }
            for (final String name : names) {
                if (name.endsWith(".yml")) {
                    final File dest = new File(configPath, name);
                    copyAsset(app.getResources(), name, configPath, dest.lastModified() < updated);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies one asset into the given folder; an existing file is kept unless {@code overwrite}.
     *
     * @return whether the file is in place afterwards
     */
    public static boolean copyAsset(final Resources res, final String assetName, final String destDir,
            final boolean overwrite) {
        if (assetName == null || destDir == null) {
            return false;
        }
        final File dest = new File(destDir, assetName);
        if (dest.exists() && !overwrite) {
            return true;
        }
        final File tmp = new File(destDir, assetName + ".tmp");
        try (InputStream in = res.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(tmp)) {
            final byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
            return dest.exists();
        }
        return tmp.renameTo(dest);
    }

    public static String getAppLabel(final Context context) {
        final ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    public static String getAppName(final Context context) {
        return getAppLabel(context);
    }

    /** The name the user gave the device, else its maker and model. */
    public static String getDeviceName(final Context context) {
        final String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The Wi-Fi network name, the mobile carrier's name, or "" when not connected. */
    public static String getNetworkName(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        final NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            final String ssid = info == null ? null : info.getSSID();
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            return ssid.replace("\"", "");
        }
        final android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    public static long getFirstInstallTime(final Context context) throws PackageManager.NameNotFoundException {
        final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.firstInstallTime;
    }

    /** The activity that asks for the runtime permissions in its String[] "permission" extra. */
    public static Class<? extends Activity> getPermissionActivityClass() {
        return PermissionRequestActivity.class;
    }

    /** Registers the receiver for connectivity changes; false when the system refused it. */
    public static boolean registerConnectivityReceiver(final Context context, final BroadcastReceiver receiver) {
        return register(context, receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Registers the service manager for connectivity and Wi-Fi hotspot broadcasts. */
    public static void registerNetworkReceiver(final FeatureManager featureManager, final Context context,
            final ServiceManager serviceManager, final Logger logger, final String message) {
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        if (register(context, serviceManager, filter)) {
            logger.warn(message);
        } else {
            logger.error("Failed: " + message);
        }
    }

    private static boolean register(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        if (receiver == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * A receiver that logs each power-save and device-idle change with the new state and hands
     * the new state to the protection service (doze: onPauseChanged, power save: onMobileChanged).
     */
    public static BroadcastReceiver createPowerReceiver(final Logger logger) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm == null) {
                    logger.warn("Power state changed: {}", intent.getAction());
                    return;
                }
                logger.warn("Power state changed: {} powerSave={} idle={} ignoringOptimizations={}",
                        intent.getAction(), pm.isPowerSaveMode(), pm.isDeviceIdleMode(),
                        pm.isIgnoringBatteryOptimizations(context.getPackageName()));
                ProtectionService protection = ((AppSubcomponent2) MelvinorContextHolder.INSTANCE
                        .requireContext(context.getApplicationContext()).getComponent()).protectionService();
                if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
                    protection.onPauseChanged(pm.isDeviceIdleMode());
                } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
                    protection.onMobileChanged(pm.isPowerSaveMode());
                }
            }
        };
    }

    /**
     * Opens the data whitelist dialog when the config's whitelist update notice is on and its
     * descriptions changed since the last one shown.
     */
    public static void showWhitelistDialog(final MoboConfig config, final SettingsStore2 settings,
            final Context context, final Class<?> notificationClass, final Logger logger) {
        if (config.getGlobal().getOptimizeWhitelistUpdateConfig() == null
                || !Boolean.TRUE.equals(config.getGlobal().getOptimizeWhitelistUpdateConfig().getEnabled())) {
            return;
        }
        final List<String> descriptions = config.getGlobal().getDataWhitelistDescriptions();
        final int hash = descriptions.hashCode();
        if (descriptions.isEmpty() || settings.getIntValue(SettingKey.DATA_WHITELIST_CONFIG_HASH) == hash) {
            return;
        }
        settings.setIntValue(SettingKey.DATA_WHITELIST_CONFIG_HASH, hash);
        logger.warn("Data whitelist changed; showing it");
        context.startActivity(new Intent(context, DataWhitelistUpdateActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showErrorDialog(final String message, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
