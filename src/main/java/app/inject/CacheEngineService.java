/*
 * Reacts to single setting changes for a cache engine by overriding the apply hooks of
 * SettingsController. Each change becomes broadcasts, a Dcp config update, a worker interrupt, or
 * a start or stop call on an injected component. Many hooks end in updateDcpConfig, which rebuilds
 * the forwarding config from the current connection type and settings, may show the chosen proxy
 * as a toast, and relaunches through DcpLauncher when its flag is true. Command broadcasts are
 * ACTION_COMMAND intents with a numeric extra, sent through PendingIntents.sendPackageBroadcast.
 * Shared state is the inherited settings, preferenceStore and proxySettings, together with the
 * collaborators kept in the final fields.
 */
package app.inject;

import android.content.Context;
import android.content.Intent;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.MelvinorUserSettingsAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.api.ActivityRecognizer;
import app.api.CacheManager;
import app.api.DynamicCacheAllocator;
import app.api.AgentSettings;
import app.api.SystemStatsTracker;
import crash.reporting.ReportSink;
import app.billing.core.ProductManagerFactory;
import app.billing.prefs.AccountStore;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.cache.file.ConnectionInfoManager;
import app.cache.storage.CacheDirectories;
import app.foreground.ServiceStarter;
import app.io.TimeLookup;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import platform.compat.PendingIntents;
import app.settings.Asserts;
import app.settings.ConnectionGate;
import app.settings.KeyValueStore;
import app.settings.NamedStore;
import app.settings.ServerRegion;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.DcpLauncher;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsController;
import app.vpn.control.VpnBase;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Collaborators are injected once, so every hook works against the same instances for the whole
 * life of the object.
 */
public class CacheEngineService extends SettingsController {
    /**
     * Logger named after the simple class name. Several hooks log at warn level so that changed
     * values appear in ordinary logs.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(CacheEngineService.class.getSimpleName());
    public final Context context;
    public final ActivityRecognizer activityMonitor;
    public final DcpCallbacks sessionStore;
    public final ConnectionGate settingsSource;
    public final DcpLauncher licenseManager;
    public final DataCompressionProxyManager proxyManager;
    public final DeviceInfo pathProvider;
    public final AgentSettings identity;
    public final PrivacyToggle fileOpener;
    public final TimeLookup fileSource;
    public final ProductManagerFactory statsStore;

    /**
     * Thirteen arguments go straight to SettingsController and eleven are kept in this class's
     * fields. activityMonitor goes to both, which accounts for the 23 parameters.
     */
    @Inject
    public CacheEngineService(Context context, SettingsStore2 settingsStore2, KeyValueStore preferenceStore, ConnectionInfoManager configuration, DataCompressionProxyManager proxyManager, DaoRegistry statisticsFactory, SystemStatsTracker event, DcpCallbacks listener, ConnectionGate settingsSource, ProtectionService resultHandler, ConnectionManager proxySettings, DcpLauncher licenseManager, TimeLookup fileSource, CacheManager connectionHandler, FeatureManager throttlingController, VpnBase controllerStarter, DeviceInfo pathProvider, AgentSettings identity, PrivacyToggle fileOpener, ReportSink crashReporter, EventBus eventBus, ActivityRecognizer activityMonitor, ProductManagerFactory statsStore) {
        super(throttlingController, preferenceStore, settingsStore2, proxySettings, configuration, statisticsFactory, event, connectionHandler, controllerStarter, crashReporter, eventBus, resultHandler, activityMonitor);
        this.context = context;
        this.proxyManager = proxyManager;
        this.sessionStore = listener;
        this.settingsSource = settingsSource;
        this.licenseManager = licenseManager;
        this.fileSource = fileSource;
        this.pathProvider = pathProvider;
        this.identity = identity;
        this.fileOpener = fileOpener;
        this.activityMonitor = activityMonitor;
        this.statsStore = statsStore;
    }

    /**
     * Both broadcasts are sent before applyEnabledState runs. ENABLED is read once, so the two
     * commands in a pair always match each other.
     */
    @Override
    public void applyEnabled() {
        // the cache engine gets a different pair of commands depending on the enabled state
        if (this.settings.getBooleanValue(SettingKey.ENABLED)) {
            sendBroadcast(new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 500));
            sendBroadcast(new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 517));
        } else {
            sendBroadcast(new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 501));
            sendBroadcast(new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 518));
        }
        applyEnabledState();
    }

    @Override
    public void applyForwardCellularTraffic() {
        LOG.warn("{}: {}", SettingKey.FORWARD_ALL_CELLULAR_TRAFFIC.getKey(), Boolean.valueOf(this.settings.getBooleanValue(SettingKey.FORWARD_ALL_CELLULAR_TRAFFIC)));
        // true is passed unconditionally, so a relaunch follows even when cellular forwarding has
        // just been turned off.
        updateDcpConfig(true);
    }

    @Override
    public void applyLicenseActive() {
        // A missing LICENSE_ACTIVE key reads as inactive.
        boolean active = this.preferenceStore.getBoolean(SettingKey.LICENSE_ACTIVE.getKey(), false);
        // The cache service is started only on activation. Deactivation does not stop it here; it
        // only skips the relaunch inside updateDcpConfig.
        if (active) {
            this.pathProvider.startCacheService();
        }
        updateDcpConfig(active);
        refreshLicenseState();
        // The worker is interrupted last, after both the config and the license state have been
        // updated.
        interruptWorker();
    }

    @Override
    public void applyMmcAddress() {
        this.statsStore.refreshAll();
        // The agent GUID is cleared before the URLs are worked out again. Any MMC address change
        // therefore drops the old GUID, even when the new address is not in the resource list.
        this.settings.setStringValue(SettingKey.MMC_AGENT_GUID, "");
        String[] mmc = this.context.getResources().getStringArray(this.pathProvider.getMmcValuesRes());
        String[] api = this.context.getResources().getStringArray(this.pathProvider.getAdminUrlsRes());
        String[] update = this.context.getResources().getStringArray(this.pathProvider.getDownloadUrlsRes());
        // The three arrays are indexed together with no length check. The admin and download
        // arrays must be at least as long as the MMC array, or indexing throws.
        List<String> mmcList = Arrays.asList(mmc);
        // the admin and download URLs share the position of the selected MMC address
        int selected = mmcList.indexOf(this.settings.getStringValue(SettingKey.MMC_ADDRESS));
        LOG.warn("mmcValue: {}, mmcIndex: {}", this.settings.getStringValue(SettingKey.MMC_ADDRESS), Integer.valueOf(selected));
        if (selected >= 0) {
            this.settings.setStringValue(SettingKey.ADMIN_URL, api[selected]);
            this.settings.setStringValue(SettingKey.DOWNLOAD_URL, update[selected]);
        }
        interruptWorker();
    }

    @Override
    public void applyMmcRequestInterval() {
        interruptWorker();
    }

    @Override
    public void applyThrottlingMaxKbps() {
        // A missing key defaults to an empty string and counts as no override, so the key is
        // removed. Any other value keeps the key, and settings.clearUnsetThrottlingOverride() is
        // called instead.
        if (this.preferenceStore.getString(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE.getKey(), "").length() == 0) {
            this.preferenceStore.remove(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE.getKey());
        } else {
            this.settings.clearUnsetThrottlingOverride();
        }
        // Reload happens in both branches, after the preference has been adjusted.
        this.throttlingController.reload();
    }

    @Override
    public void applyDcpMaxServerQuota() {
        LOG.warn("{}: {}", SettingKey.DCP_MAX_SERVER_QUOTA.getKey(), Long.valueOf(this.settings.getLongValue(SettingKey.DCP_MAX_SERVER_QUOTA)));
        updateDcpConfig(true);
    }

    @Override
    public void applyOptimizationLevel() {
        LOG.debug("onOptimizationLevelChanged: now {}", this.settings.getStringValue(SettingKey.OPTIMIZATION_LEVEL));
        updateDcpConfig(true);
    }

    @Override
    public void applyPrivateDns() {
        // Sends the same command 127 that applyDnsSafeDnsLevel sends, but without a Dcp config
        // update first.
        PendingIntents.sendPackageBroadcast(this.context, new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 127));
    }

    @Override
    public void applyProtectSecureWifis() {
        LOG.warn("{}: {}", SettingKey.PROTECT_SECURE_WIFIS.getKey(), Boolean.valueOf(this.settings.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS)));
        updateDcpConfig(true);
    }

    @Override
    public void applySafeDns() {
        // The redirecting state is logged first; the superclass then handles the change.
        TrafficRedirectController.logRedirectingState(LOG, this.resultHandler, FeatureManager.isBlockEnabled(this.settings));
        super.applySafeDns();
    }

    @Override
    public void applyDnsSafeDnsLevel() {
        // The config is updated before the command 127 broadcast goes out.
        updateDcpConfig(true);
        PendingIntents.sendPackageBroadcast(this.context, new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 127));
    }

    @Override
    public void applySaveToSdcard() {
        // Nothing happens while the protection service is UNINITIALIZED. This method does not
        // queue the path switch for later.
        if (this.resultHandler.getServiceState() != ProtectionService.ServiceState2.UNINITIALIZED) {
            // The stored preference wins, and the global isSaveToSdCard value applies only when
            // the key is absent. Paths are set up blocking, before the cache directory is created
            // under them.
            AppBootstrap.setupPathsBlocking(this.context, this.preferenceStore.getBoolean(SettingKey.SAVE_TO_SDCARD.getKey(), MoboConfigInstance.get().getGlobal().isSaveToSdCard()));
            try {
                CacheDirectories.ensureCacheDir();
            } catch (FileNotFoundException e) {
                LOG.error("Can't create cache directory", e);
            }
            LOG.warn("CacheDir = " + CacheDirectories.getCacheRoot());
            // The guard keeps the system-property string from being built when debug logging is
            // off.
            if (LOG.isDebugEnabled()) {
                LOG.debug("mobo_cache_dir: " + System.getProperty("mobo_cache_dir"));
            }
        }
    }

    @Override
    public void applyDcpServerRegion() {
        updateDcpConfig(true);
    }

    @Override
    public void applyBandwidthOverlay() {
        if (this.settings.getBooleanValue(SettingKey.SHOW_BANDWIDTH_OVERLAY)) {
            this.statusNotifier.showBandwidthOverlayIfEnabled();
        } else {
            this.statusNotifier.hideBandwidthOverlay();
        }
    }

    @Override
    public void applyProxyUseGlobal() {
        // A missing key sends false.
        ServiceManager.sendProxyMethodCommand(this.context, this.preferenceStore.getBoolean(SettingKey.PROXY_USE_GLOBALPROXY.getKey(), false));
    }

    @Override
    public void applyPermissionPrompt() {
        LOG.warn("onUserPromptedForReadPhoneStatePerm ");
        interruptWorker();
    }

    @Override
    public void applyWifiPrivacy() {
        // The Wi-Fi privacy flag decides whether updateDcpConfig relaunches, and global config
        // supplies the default. Only after that is the current connection type handed to
        // sessionStore.setListener.
        updateDcpConfig(this.preferenceStore.getBoolean(MelvinorUserSettingsAPI.PREF_WIFI_PRIVACY, MoboConfigInstance.get().getGlobal().isWifiPrivacy()));
        this.sessionStore.setListener(this.proxySettings.getCurrentTypeInfo());
    }

    @Override
    public void afterStatsReset() {
        AccountStore accountStore = this.statisticsFactory.getLinkDao();
        // Open and clear sit in separate try blocks. If clear fails, the finally still closes the
        // store. If open fails, both clear and close are skipped. Either failure is only logged.
        try {
            accountStore.open();
            try {
                accountStore.clear();
            } catch (SQLException e) {
                LOG.error("Reseting stats for ResponseHashDataSource", e);
            } finally {
                accountStore.close();
            }
        } catch (SQLException e2) {
            LOG.error("Reseting stats for ResponseHashDataSource", e2);
        }
    }

    @Override
    public String resetStatistics() {
        // The superclass reset runs first and its result is returned unchanged; the command 10
        // broadcast follows it.
        String result = super.resetStatistics();
        sendBroadcast(new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 10));
        return result;
    }

    /**
     * Every command broadcast in this class goes through here, except those in applyPrivateDns and
     * applyDnsSafeDnsLevel, which call PendingIntents directly.
     */
    public final void sendBroadcast(Intent intent) {
        PendingIntents.sendPackageBroadcast(this.context, intent);
    }

    public final void interruptWorker() {
        // Does nothing when proxySettings has no console manager.
        if (this.proxySettings.getConsoleManager() != null) {
            this.proxySettings.getConsoleManager().interrupt();
        }
    }

    @Override
    public void applyAllowWifiCompression(SettingKey settingKey) {
        // The caller passes the key, so one handler serves any key that holds this boolean. Global
        // getAllowWifiCompression is the default.
        updateDcpConfig(this.preferenceStore.getBoolean(settingKey.getKey(), MoboConfigInstance.get().getGlobal().getAllowWifiCompression()));
    }

    /**
     * The flag only controls the relaunch. proxyManager.updateDcpConfig always runs, using the
     * current connection type, settings and settingsSource.
     */
    public void updateDcpConfig(boolean enabled) {
        DataCompressionProxyForwardingConfig config = this.proxyManager.updateDcpConfig(this.proxySettings.getCurrentTypeInfo(), this.settings, this.settingsSource);
        // the chosen proxy is only shown when debugging or when a region other than auto is set
        if (this.settings.isDeveloperModeUnlocked() && (LOG.isDebugEnabled() || !this.settings.getStringValue(SettingKey.DCP_SERVER_REGION).equals(ServerRegion.AUTO.toString()))) {
            this.statusNotifier.showToast("DCP: " + config.getProxyHostname() + ":" + config.getProxyPort(), 1);
        }
        if (enabled) {
            // The relaunch runs only when enabled is true and always comes after the config has
            // been rebuilt.
            this.licenseManager.launch(false, true);
        }
    }

    @Override
    public void applyBackgroundExecutionLimits() {
        // Starts the service for pathProvider's receiver class through
        // ServiceStarter.startServiceSafely, passing fileOpener and pathProvider along.
        ServiceStarter.startServiceSafely(this.context, new Intent(this.context, this.pathProvider.getReceiverClass()), this.fileOpener, this.pathProvider);
    }

    @Override
    @Subscribe
    public void onEvent(NamedStore event) {
        // Superclass handling runs first, then resultHandler gets the event. The SETTINGS_CHANGE
        // broadcast, which carries the store's name under preference_key, goes out only after both
        // return.
        super.onEvent(event);
        this.resultHandler.onDataReceived(event);
        sendBroadcast(new Intent("com.velledex.cacheengine.SETTINGS_CHANGE").putExtra("preference_key", event.getName()));
    }

    @Override
    public void applyBlacklist() {
        // Only logs the redirecting state; no config update or broadcast follows.
        TrafficRedirectController.logRedirectingState(LOG, this.resultHandler, FeatureManager.isBlockEnabled(this.settings));
    }

    @Override
    public void applyCachePercent() {
        // connectionHandler is the inherited CacheManager used as a DynamicCacheAllocator. When it
        // is null, the percent change is ignored.
        DynamicCacheAllocator allocator = this.connectionHandler;
        if (allocator != null) {
            // The percent is set before allocate, so the allocation uses the new value. If the
            // cache directory's time cannot be looked up, NotFoundException is logged and allocate
            // is skipped.
            allocator.setAllocationPercent(this.preferenceStore.getInt(SettingKey.CACHE_PERCENT.getKey(), MoboConfigInstance.get().getGlobal().getDynamicCacheTotalSizePercentDefault()));
            try {
                this.connectionHandler.allocate(this.fileSource.lookup(new File(MoboPaths.CACHE_DIR.getValue())).getTime());
            } catch (NotFoundException e) {
                LOG.warn("Error reading cache dir", e);
            }
        }
    }

    @Override
    public void applyUserActivityDetection() {
        if (this.settings.getBooleanValue(SettingKey.DETECT_USER_ACTIVITY)) {
            this.activityMonitor.start();
        } else {
            this.activityMonitor.stop();
        }
    }

    @Override
    public void applyDeveloperMode() {
        // Assertions crash only when developer mode is unlocked and the assert-crash key is set;
        // otherwise they are turned off.
        Asserts.setDebug(this.settings.isDeveloperModeUnlocked() && this.settings.getBooleanValue(SettingKey.DEVMODE_ASSERT_CRASH));
    }

    @Override
    public void applyDisabledExcessiveRestarts(SettingKey settingKey) {
        // Example: the restarts flag is cleared to false while ENABLED is false, so ENABLED
        // becomes true. If the restarts flag is still true, or ENABLED is already true, nothing
        // changes.
        if (!this.settings.getBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS) && !this.settings.getBooleanValue(SettingKey.ENABLED)) {
            LOG.warn("Re-enabling after turning off {}", SettingKey.DISABLED_EXCESSIVE_RESTARTS.getKey());
            this.settings.setBooleanValue(SettingKey.ENABLED, true);
        }
    }
}
