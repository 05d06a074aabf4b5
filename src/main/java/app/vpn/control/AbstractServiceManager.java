/*
 * Owns one lazily built CacheApi manager plus the injected collaborators it and its subclasses
 * need. tryUpdate builds the manager through the subclass hook createManager on first use. It
 * keeps the manager and registers it on the event bus only when updateConfig succeeds, and on
 * later calls reloads config into the existing one. handleRequest detaches the manager so the next
 * tryUpdate builds a fresh one. The methods here touch manager only while holding lock, and
 * construction ends by validating the bonding policy and subscribing to config delivery.
 */
package app.vpn.control;

import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.api.ServerQuota;
import app.api.blacklist.BlacklistStore;
import app.api.blacklist.DomainBlacklist;
import app.billing.prefs.DaoProvider;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.ConnectivityListener;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.CacheFactory;
import app.cache.file.ConnectionInfoManager;
import app.cache.file.FileCacheFactory;
import app.history.ShutdownTimes;
import app.codec.JsonParser;
import app.account.lookup.VpnController;
import app.inject.FeatureManager;
import app.net.connection.DcpCallbacks;
import app.settings.ConnectionGate;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.store.api.StoreManager;
import agent.console.DnsResolver;
import agent.console.MmcClient;
import agent.console.MmcContext;
import agent.console.MmcIoIntervals;
import agent.console.PostScheduler;
import agent.console.SerializerProvider;
import crash.reporting.ReportSink;

import java.util.Random;

import org.slf4j.Logger;

public abstract class AbstractServiceManager implements UpdateController {
    public final AbstractConnectionManager connectionManager;
    public final ConnectionGate connectionGate;
    public final ConnectivityListener connectivityListener;
    public final DaoProvider daoProvider;
    public final DaoRegistry daoRegistry;
    public final DeviceInfo deviceInfo;
    public final DnsResolver dnsResolver;
    public final DomainBlacklist domainBlacklist;
    public final SettingsDaoProvider settingsDaoProvider;
    public final EventBus eventBus;
    public final FeatureManager featureManager;
    public final JsonParser jsonParser;
    /**
     * Guards manager; tryUpdate, getStatus and handleRequest all synchronize on it.
     */
    public final Object lock = new Object();
    public final MmcClient mmcClient;
    public final MmcContext mmcContext;
    public final MmcIoIntervals mmcIoIntervals;
    public final PeriodicCheckManager periodicCheckManager;
    public final PostScheduler postScheduler;
    public final ReportSink reportSink;
    public final SerializerProvider serializerProvider;
    public final ServerQuota serverQuota;
    public final SettingsStore2 settingsStore;
    public final SettingsControllerApi settingsControllerApi;
    public final StoreManager storeManager;
    public final TrialManager2 trialManager;
    public final VpnBase vpnBase;
    public final VpnController vpnController;
    public final WifiSecurityLevel wifiSecurityLevel;
    /**
     * Null until a tryUpdate call succeeds, and null again after handleRequest detaches it.
     */
    public CacheApi manager;
    /**
     * Named after UpdateController, so log lines from this class appear under that interface's
     * simple name.
     */
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(UpdateController.class.getSimpleName());
    /**
     * Starts false; isEnabled returns its negation and tryUpdate passes it to a newly built
     * manager.
     */
    public boolean disabled = false;
    public final ConnectionInfoManager connectionInfoManager;
    public final CacheUsageInfo cacheUsageInfo;
    public final DcpCallbacks dcpCallbacks;
    public final BlacklistStore blacklistStore;

    public AbstractServiceManager(ConnectionInfoManager connectionInfoManager, MmcContext mmcContext, DeviceInfo deviceInfo, SettingsStore2 settingsStore, SettingsControllerApi settingsControllerApi, StoreManager deviceInstallReceiver, CacheUsageInfo metricsApi, DaoRegistry daoRegistry, DaoProvider daoProvider, DcpCallbacks dcpCallbacks, AbstractConnectionManager dataCaptureApi, DomainBlacklist domainBlacklist, SettingsDaoProvider settingsDaoProvider, EventBus accountWatcher, PeriodicCheckManager serviceState, BlacklistStore blacklistStore, JsonParser jsonParser, ConnectionGate connectionGate, ServerQuota serverQuota, MmcClient mmcClient, PostScheduler postScheduler, MmcIoIntervals mmcIoIntervals, VpnBase vpnBaseFactory, FeatureManager featureManager, TrialManager2 trialManager, WifiSecurityLevel wifiSecurityLevel, ReportSink reportSink, DnsResolver dnsResolver, ProblemReporterSubmitter problemReporterSubmitter, ConnectivityListener connectivityListener, VpnController vpnController, SerializerProvider serializerProvider) {
        this.connectionInfoManager = connectionInfoManager;
        this.mmcContext = mmcContext;
        this.deviceInfo = deviceInfo;
        this.settingsStore = settingsStore;
        this.settingsControllerApi = settingsControllerApi;
        settingsControllerApi.setClientController(this);
        this.storeManager = deviceInstallReceiver;
        this.cacheUsageInfo = metricsApi;
        this.daoRegistry = daoRegistry;
        this.daoProvider = daoProvider;
        this.dcpCallbacks = dcpCallbacks;
        this.connectionManager = dataCaptureApi;
        this.domainBlacklist = domainBlacklist;
        this.settingsDaoProvider = settingsDaoProvider;
        this.eventBus = accountWatcher;
        this.periodicCheckManager = serviceState;
        this.blacklistStore = blacklistStore;
        this.jsonParser = jsonParser;
        this.connectionGate = connectionGate;
        this.serverQuota = serverQuota;
        this.mmcClient = mmcClient;
        this.postScheduler = postScheduler;
        this.mmcIoIntervals = mmcIoIntervals;
        this.vpnBase = vpnBaseFactory;
        this.featureManager = featureManager;
        this.trialManager = trialManager;
        this.wifiSecurityLevel = wifiSecurityLevel;
        this.reportSink = reportSink;
        this.dnsResolver = dnsResolver;
        this.vpnController = vpnController;
        this.connectivityListener = connectivityListener;
        this.serializerProvider = serializerProvider;
        // Runs last, after featureManager and trialManager are assigned, because refreshConfig
        // uses both.
        refreshConfig();
    }

    @Override // app.vpn.control.UpdateController
    public boolean tryUpdate(CacheStatusStore statusStore, SimpleCallbackAPI<MoboConfig> initCallback, SimpleCallbackAPI<Void> refreshCallback, SimpleCallbackAPI<ManagerInitException> failedCallback) {
        synchronized (this.lock) {
            // First call, or first after handleRequest: build and configure a new manager, and
            // only then publish it.
            if (this.manager == null) {
                CacheApi initManager = createManager();
                // The new manager is enabled unless disabled is set, and this happens before its
                // config is loaded.
                initManager.setEnabled(isEnabled());
                try {
                    initManager.updateConfig(statusStore, initCallback, refreshCallback, this.deviceInfo.getReceiverClass(), this.disabled);
                    // Reached only when updateConfig returns normally, so a failed instance is
                    // never kept and the next call tries again with a new one.
                    this.manager = initManager;
                } catch (ManagerInitException e) {
                    LOGGER.warn("Error initializing Manager: " + e);
                    if (failedCallback != null) {
                        // Runs while lock is held, so the callback must not wait on a thread that
                        // needs this lock.
                        failedCallback.callback(e);
                    }
                } catch (RuntimeException e2) {
                    // Other runtime failures are only logged; the method then returns false
                    // without any callback.
                    LOGGER.warn("Error initializing Manager: " + e2);
                }
                // The new instance is registered on the event bus only when it is kept as the manager.
                if (this.manager == initManager) {
                    this.eventBus.register(initManager);
                }
            } else {
                CacheApi cacheApi = this.manager;
                // Exceptions from loadConfig are not caught here and propagate to the caller.
                cacheApi.loadConfig(statusStore, initCallback, refreshCallback, this.deviceInfo.getReceiverClass());
            }
            // True when a manager exists after this call, whether it was just built or already
            // present.
            return this.manager != null;
        }
    }

    @Override // app.vpn.control.UpdateController
    public CacheApi getStatus() {
        CacheApi cacheApi;
        // Reading under lock gives the reference last published by tryUpdate or cleared by
        // handleRequest; the result may be null.
        synchronized (this.lock) {
            cacheApi = this.manager;
        }
        return cacheApi;
    }

    @Override // app.vpn.control.UpdateController
    public void start() {
        setEnabled(true);
    }

    @Override // app.vpn.control.UpdateController
    public void setEnabled(boolean enabled) {
        LOGGER.debug("recordShutdown");
        if (enabled) {
            // The current time is stored under LAST_SHUTDOWN_TIMESTAMP only when enabling.
            this.settingsStore.setLongIfChanged(SettingKey.LAST_SHUTDOWN_TIMESTAMP, System.currentTimeMillis());
        }
        // Runs for both true and false, with the threshold read from the global config at call
        // time. Neither branch changes disabled, so isEnabled is unaffected.
        ShutdownTimes.recordShutdown(this.settingsStore, MoboConfigInstance.get().getGlobal().getShutdownFrequencyDisableThreshold());
        this.dcpCallbacks.onFinish();
    }

    @Override // app.vpn.control.UpdateController
    public void handleRequest(CacheStatusStore deviceStatus) {
        CacheApi mgr;
        synchronized (this.lock) {
            mgr = this.manager;
            // Taking and clearing the reference in one locked step means only one concurrent
            // caller gets the old manager to tear down.
            this.manager = null;
        }
        if (mgr == null) {
            return;
        }
        // Teardown runs outside the lock, so a slow clearCache does not block tryUpdate or
        // getStatus.
        this.eventBus.unregister(mgr);
        mgr.clearCache();
    }

    @Override // app.vpn.control.UpdateController
    public void stop() {
        // Turns capture off when it is on; otherwise it only logs.
        if (this.vpnController.isCaptureEnabled()) {
            LOGGER.warn("onManualRegistration, refreshing providers");
            this.vpnController.setCaptureEnabled(false);
            return;
        }
        LOGGER.warn("onManualRegistration, authProvidersRegistered=false, skipping refreshProviders.");
    }

    @Override // app.vpn.control.UpdateController
    public String getState() {
        // Calls the four methods left to right on every call and concatenates their results into
        // one string.
        return this.settingsControllerApi.clearLogs() + this.settingsControllerApi.clearBackups() + this.settingsControllerApi.purgeAccountCache() + this.settingsControllerApi.resetStatistics();
    }

    public CacheFactory createClock() {
        return new FileCacheFactory();
    }

    public Random createRandom() {
        // Seeded with the current millisecond time, so two instances created in the same
        // millisecond, for example both at 1000 ms, yield the same sequence.
        return new Random(System.currentTimeMillis());
    }

    /**
     * Subclass hook that tryUpdate calls under lock, and only when no manager is held; the result
     * must not be null, because setEnabled is called on it at once.
     */
    public abstract CacheApi createManager();

    public final boolean isEnabled() {
        return !this.disabled;
    }

    public final void refreshConfig() {
        // Validates once against whatever config is current, then again when the callback receives
        // a config, after which trialManager applies that config.
        this.featureManager.validateBondingPolicy();
        MoboConfigInstance.get(new SimpleCallbackAPI<MoboConfig>() {
            @Override // com.velledex.utilities.SimpleCallbackAPI
            public void callback(MoboConfig config) {
                AbstractServiceManager.this.featureManager.validateBondingPolicy();
                AbstractServiceManager.this.trialManager.applyConfig(config);
            }
        });
    }
}
