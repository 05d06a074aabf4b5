/*
 * Android-specific client manager that fills in the base class's hooks with a platform Context.
 * These hooks cover shutting down the tunnel or service, copying config assets and resetting
 * paths, and starting the management-console task thread. They also wire connectivity updates into
 * stats aggregation and toggle tethering restrictions. Most state it uses, such as settings, the
 * connectivity monitor and the usage collector, comes from the superclass constructor. The init
 * hooks depend on that state already existing. It also listens on the event bus for setting
 * changes and reacts only to the MMC-disabled key.
 */
package app.vpn.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.MelvinorUserSettingsAPI;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.paths.MoboPaths;

import app.cache.file.AbstractConnectionManager;
import app.cache.file.CacheFactory;
import app.cache.file.ConnectionInfoManager;
import app.inject.AppBootstrap;
import app.inject.DirectoryReaderFactory;
import app.inject.FeatureManager;
import app.inject.WifiUtils;
import app.io.ReaderFactory;
import app.settings.ConnectionGate;
import app.settings.NamedStore;
import app.settings.SecurityType;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.SystemClock2;
import app.billing.prefs.DaoProvider;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.ConnectivityListener;
import app.billing.product.DeviceInfo;
import app.billing.product.TunnelType;
import app.billing.provider.BillingMethodSource;
import app.store.api.StoreManager;
import app.net.connection.DcpCallbacks;
import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.api.ServerQuota;
import app.api.blacklist.BlacklistStore;
import app.api.blacklist.DomainBlacklist;
import app.cache.aggregate.AggregationListener;
import app.cache.aggregate.AggregationManager;
import app.cache.aggregate.stat.AggregateStore;
import app.cache.engine.ContextSource;
import app.cache.stats2.ResourceStats;
import app.auth2.AgentFeatures;
import app.codec.JsonParser;
import crash.reporting.ReportSink;
import account.store.PreferencesManager;
import agent.config.sync.AccountCache;
import agent.console.ManagementConsoleManager;
import agent.console.MmcClient;
import agent.console.MmcContext;
import agent.console.MmcIoIntervals;
import agent.console.PostScheduler;
import agent.console.SerializerProvider;
import agent.console.DnsResolver;

import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

public class MoboAgentService extends AbstractClientManager {
    public final Context context;

    @Inject
    public MoboAgentService(Context appContext, ConnectionInfoManager connectInfoManager, MmcContext mmcContext,
                            DeviceInfo deviceInfo, SettingsStore2 settings, SettingsControllerApi settingsAPI,
                            StoreManager storeManager, CacheUsageInfo cacheUsageInfo, DaoRegistry daoRegistrar,
                            DaoProvider daoProvider, DcpCallbacks dcpCallbacks, AbstractConnectionManager connectionManager,
                            DomainBlacklist domainBlacklist, SettingsDaoProvider settingsDaoAPI, Random random,
                            EventBus eventBus, CacheFactory cacheFactory, PeriodicCheckManager periodicCheckManager,
                            BlacklistStore blacklistStore, JsonParser serializer, ConnectionGate connectionGate,
                            ServerQuota serverQuota, MmcClient mmcClient, PostScheduler priorityQueue, MmcIoIntervals networkEvents,
                            VpnBase vpnBase, ContextSource contextSource, CacheManager cacheManager, SerializerProvider serializerProvider,
                            ProblemReportHost problemReportHost, AgentFeatures agentFeatures, FeatureManager featureManager,
                            ProtectionService protectionService, WifiSecurityLevel wifiSecurityLevel, ReportSink eventLogger,
                            DnsResolver dnsResolver, BillingMethodSource billingMethodSource, ProblemReporterSubmitter taskRunner,
                            ConnectivityListener connectivityListener) {
        super(connectInfoManager, mmcContext, deviceInfo, settings, connectionGate, settingsAPI,
                storeManager, cacheUsageInfo, daoRegistrar, daoProvider, dcpCallbacks,
                connectionManager, random, eventBus, cacheFactory,
                periodicCheckManager, blacklistStore, serializer,
                serverQuota, mmcClient, priorityQueue, networkEvents, domainBlacklist, settingsDaoAPI,
                vpnBase, contextSource, cacheManager, serializerProvider,
                problemReportHost, agentFeatures, featureManager, protectionService, wifiSecurityLevel,
                eventLogger, dnsResolver, billingMethodSource, taskRunner, connectivityListener);
        this.context = appContext;
    }

    public String getDeviceName() {
        return networkInfo.getFlavor();
    }

    /**
     * Does nothing unless the MMC_CLIENT_DISABLED setting is true; called at will and again on
     * each change of that setting.
     */
    public void checkMmcDisabled() {
        if (settings.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
            disableByMmc(false);
        }
    }

    @Override
    public void shutdownWithReason(String reason, boolean resetPreferences) {
        logger.error(reason);

        // A VPN tunnel is stopped through a service-manager command; any other tunnel type is
        // stopped by stopping its receiver service directly.
        if (networkInfo.getTunnelType() == TunnelType.VPN) ServiceManager.sendCommand(context, 112);
        else context.stopService(new Intent(context, networkInfo.getReceiverClass()));

        // commit() writes the disabled flag synchronously, so it is persisted before the method
        // goes on.
        if (resetPreferences) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MelvinorUserSettingsAPI.ENABLED, false).commit();
        }
        // Always lifts the tethering restriction on shutdown, subject to the config and OS checks
        // in setTetheringRestriction.
        setTetheringRestriction(false);
    }

    @Override
    public ReaderFactory createCacheDelegate() {
        return new DirectoryReaderFactory();
    }

    @Override
    public SecurityType createConnectionInfo(ConnectionType connectivityType) {
        return WifiUtils.getWifiSecurity(context, connectivityType, true);
    }

    //=========================================================================
    // MMC
    //=========================================================================

    @Subscribe
    public void onEvent(NamedStore event) {
        // Names that map to no SettingKey return null and are ignored; of the known keys, only
        // MMC_CLIENT_DISABLED triggers any work.
        final SettingKey key = SettingKey.findByKey(event.getName());

        if (key != null) {
            switch (key) {
                case MMC_CLIENT_DISABLED:
                    logger.info("Preference change detected: " + key);
                    checkMmcDisabled();

                    break;
            }
        }
    }

    @Override
    public void initializeMmc(PreferencesManager preferencesManager) {
        // Assigned before the enabled check, so the collector is set even when MMC is disabled and
        // the method returns early.
        usageCollector = createDataUsageCollector(preferencesManager);

        // With MMC disabled, no task manager is created, no connectivity listener is added, and
        // cacheConfig gets no console manager.
        if (!usageCollector.isMmcEnabled()) {
            logger.warn("MmcTasks - MMC DISABLED");
            return;
        }

        final SystemClock2 clock = new SystemClock2();
        final ManagementConsoleManager mmcTasks = new ManagementConsoleManager(clock, cacheSettings, sessionManager,
                objectDatabase, accountManager, preferencesManager, settings, usageCollector,
                getDeviceName(), priorityQueue, stateStore, deviceInfo, networkEvents, settingsProvider, agentFeatures);

        mmcTasks.startThread();
        mmcTasks.applyPollingInterval();

        // On each connectivity change, an unregistered device interrupts the task thread so it
        // retries registration without waiting for its polling interval; registered devices are
        // left alone.
        connectivityMonitor.addListener(new SimpleCallbackAPI<ConnectionType>() {
            @Override
            public void callback(ConnectionType newType) {
                if (!usageCollector.isRegistered()) {
                    logger.warn("MMC connected, attempting registration");
                    mmcTasks.interrupt();
                }
            }
        });

        // Hands the running task manager to the cache config, so it becomes reachable only after
        // its thread has started and its polling interval is applied.
        cacheConfig.setConsoleManager(mmcTasks);
    }

    @Override
    public void initializeServices() {
        MoboPaths binDir = MoboPaths.BIN_DIR;

        // A null BIN_DIR, or one whose string form is shorter than five characters, is treated as
        // unset and the paths are rebuilt synchronously.
        if (null == binDir || binDir.toString().length() < 5) {
            logger.debug("MoboPaths.BIN_DIR is null, reseting values");
            AppBootstrap.setupPathsBlocking(context, settings.getBooleanValue(SettingKey.SAVE_TO_SDCARD));
        }
    }

    /**
     * Builds an aggregation listener that, at each aggregation pass, refreshes the connection
     * manager and records the current connection type, network id and Wi-Fi security. It ignores
     * the store callback.
     */
    public static AggregationListener createConnectivityListener(final Context context, final AbstractConnectionManager connectionManager,
                                                          final ConnectionInfoManager connectionInfoManager,
                                                          final SettingsStore2 settings,
                                                          final ConnectionGate connectionGate) {
        return new AggregationListener() {
            @Override
            public void onStored(AggregateStore storedStats) {
            }

            @Override
            public void onAggregating(Map<String, List<ResourceStats>> aggregatedStats) {
                try {
                    connectionManager.forceUpdate(false);
                    ConnectionType connectionType = connectionManager.getConnectionType();
                    String connectionSubType = connectionManager.getActiveNetworkId();
                    // A null or empty id is only logged and passed on unchanged, while the literal
                    // "UNKNOWN" is replaced by null before being stored.
                    if (connectionSubType == null || connectionSubType.isEmpty()) {
                        logger.warn("Connection Sub Type is null or empty...");
                    } else if (connectionSubType.equals("UNKNOWN")) {
                        logger.warn("Connection Sub Type returned as UNKOWN...");
                        connectionSubType = null;
                    }
                    SecurityType connectionSecurity = WifiUtils.getWifiSecurity(context, connectionType, false);
                    connectionInfoManager.setConnectionTypeInfo(connectionType, connectionSubType, connectionSecurity, settings, connectionGate);
                } catch (Exception e) {
                    // Any failure while reading connectivity is logged and swallowed, so the
                    // aggregation pass continues without updated connection info.
                    logger.warn("Error getting connectivity type", e);
                }
            }
        };
    }

    @Override
    public void initializeStats(AccountCache accountCache) {
        super.initializeStats(accountCache);
        // Runs after the superclass stats setup, replacing the singleton AggregationManager's
        // listener with one bound to this service's monitor and settings.
        AggregationListener listener = createConnectivityListener(context, connectivityMonitor, cacheConfig,
                settings, sharedStorage);
        AggregationManager.INSTANCE.setListener(listener);
    }

    @Override
    public void initializePaths() {
        Resources res = context.getResources();
        // The first copy passes false as the final argument; the copy is repeated with true only
        // when the config is still unloaded afterwards.
        AppBootstrap.copyAsset(
                res,
                settings.getStringValue(SettingKey.EMBEDDED_YML_FILENAME),
                AppBootstrap.configPath,
                false);

        try {
            //NB: This is just to check if the Config was loaded.
            MoboConfigInstance.get().getGlobal();
        } catch (IllegalStateException e) {
            // Reached when getGlobal throws IllegalStateException, which means the config was not
            // loaded from the first copy.
            AppBootstrap.copyAsset(
                    res,
                    settings.getStringValue(SettingKey.EMBEDDED_YML_FILENAME),
                    AppBootstrap.configPath,
                    true);
        }
    }

    @Override
    public void initializeCaches() {
        // Seeds the timeout policy with the connection type current at init time.
        timeoutPolicy.setConnectionType(connectivityMonitor.getConnectionType());
    }

    @Override
    public void logInitFailure(String reason) {
        try {
            // The OK button has an empty handler; the dialog is not cancelable, so pressing OK is
            // the only way to close it.
            DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            new AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage(reason)
                    .setCancelable(false)
                    .setPositiveButton("OK", handler)
                    .show();
        } catch (Exception e) {
            // Any exception from building or showing the dialog is logged and swallowed, so
            // reporting the init failure never throws.
            logger.warn("Report Failure Exception: {}", e.getMessage());
        }
    }

    @Override
    public void setTetheringRestriction(boolean restrict) {
        // When config allows tethering, nothing is changed; a restrict request is only logged.
        boolean canTether = MoboConfigInstance.get().getGlobal().isAllowTethering();

        if (!canTether) {
            //If the OS already restricts tethering and we did not, don't override it
            boolean osDisabledTether = TetheringUtils.isRestrictedByOs(context);
            // If the OS already restricts tethering and the stored setting shows this app did not
            // set it, the existing restriction is left untouched, for restrict and unrestrict
            // alike.
            if (osDisabledTether && !settings.getBooleanValue(SettingKey.TETHERING_DISALLOWED)) {
                logger.warn("Tethering already restricted by OS, skipping");
                return;
            }
            // The OS restriction and the TETHERING_DISALLOWED setting are updated together, so the
            // setting records whether this app applied the restriction.
            TetheringUtils.setRestricted(context, restrict);
            settings.setBooleanValue(SettingKey.TETHERING_DISALLOWED, restrict);
        } else if (restrict) {
            logger.debug("Tethering always allowed");
        }
    }
}
