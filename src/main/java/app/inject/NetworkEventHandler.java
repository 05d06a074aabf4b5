package app.inject;

import android.content.Context;

import com.velledex.manager.EventBus;

import agent.console.DnsResolver;
import agent.console.MmcClient;
import agent.console.MmcContext;
import agent.console.MmcIoIntervals;
import agent.console.PostScheduler;
import agent.console.SerializerProvider;
import app.account.lookup.VpnController;
import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.api.ServerQuota;
import app.api.blacklist.BlacklistStore;
import app.api.blacklist.DomainBlacklist;
import app.auth2.AgentFeatures;
import app.billing.prefs.DaoProvider;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.ConnectivityListener;
import app.billing.product.DeviceInfo;
import app.billing.provider.BillingMethodSource;
import app.cache.engine.ContextSource;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.codec.JsonParser;
import app.net.connection.DcpCallbacks;
import app.settings.ConnectionGate;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.store.api.StoreManager;
import app.vpn.control.AbstractServiceManager;
import app.vpn.control.CacheApi;
import app.vpn.control.MoboAgentService;
import app.vpn.control.PeriodicCheckManager;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.VpnBase;
import app.vpn.control.WifiSecurityLevel;

import crash.reporting.ReportSink;

/**
 * The agent's update controller on Android: the shared service manager whose manager is the
 * {@link MoboAgentService}, built with the app context and the dependencies only the agent needs.
 */
public class NetworkEventHandler extends AbstractServiceManager {
    public final Context context;
    public final ContextSource contextSource;
    public final CacheManager cacheManager;
    public final ProblemReportHost problemReportHost;
    public final AgentFeatures agentFeatures;
    public final ProtectionService protectionService;
    public final BillingMethodSource billingMethodSource;
    public final ProblemReporterSubmitter problemReporterSubmitter;

    public NetworkEventHandler(Context context, ConnectionInfoManager connectionInfoManager, MmcContext mmcContext,
            DeviceInfo deviceInfo, SettingsStore2 settingsStore, SettingsControllerApi settingsControllerApi,
            StoreManager storeManager, CacheUsageInfo cacheUsageInfo, DaoRegistry daoRegistry, DaoProvider daoProvider,
            DcpCallbacks dcpCallbacks, AbstractConnectionManager connectionManager, DomainBlacklist domainBlacklist,
            SettingsDaoProvider settingsDaoProvider, EventBus eventBus, PeriodicCheckManager periodicCheckManager,
            BlacklistStore blacklistStore, JsonParser jsonParser, ConnectionGate connectionGate, ServerQuota serverQuota,
            MmcClient mmcClient, PostScheduler postScheduler, MmcIoIntervals mmcIoIntervals, VpnBase vpnBase,
            ContextSource contextSource, CacheManager cacheManager, SerializerProvider serializerProvider,
            ProblemReportHost problemReportHost, FeatureManager featureManager, TrialManager2 trialManager,
            AgentFeatures agentFeatures, ProtectionService protectionService, WifiSecurityLevel wifiSecurityLevel,
            ReportSink reportSink, DnsResolver dnsResolver, BillingMethodSource billingMethodSource,
            ProblemReporterSubmitter problemReporterSubmitter, ConnectivityListener connectivityListener,
            VpnController vpnController) {
        super(connectionInfoManager, mmcContext, deviceInfo, settingsStore, settingsControllerApi, storeManager,
                cacheUsageInfo, daoRegistry, daoProvider, dcpCallbacks, connectionManager, domainBlacklist,
                settingsDaoProvider, eventBus, periodicCheckManager, blacklistStore, jsonParser, connectionGate,
                serverQuota, mmcClient, postScheduler, mmcIoIntervals, vpnBase, featureManager, trialManager,
                wifiSecurityLevel, reportSink, dnsResolver, problemReporterSubmitter, connectivityListener,
                vpnController, serializerProvider);
        this.context = context;
        this.contextSource = contextSource;
        this.cacheManager = cacheManager;
        this.problemReportHost = problemReportHost;
        this.agentFeatures = agentFeatures;
        this.protectionService = protectionService;
        this.billingMethodSource = billingMethodSource;
        this.problemReporterSubmitter = problemReporterSubmitter;
    }

    /** Turning IPv6 off is kept in the settings; a DNS refresh drops the resolver's cached answers. */
    @Override
    public void applyAction(final NetworkAction action) {
        switch (action) {
            case DISABLE_IPV6:
                if (!settingsStore.getBooleanValue(SettingKey.DISABLE_IPV6_INTERFACE)) {
                    LOGGER.warn("Disabling the IPv6 interface");
                    settingsStore.setBooleanValue(SettingKey.DISABLE_IPV6_INTERFACE, true);
                }
                break;
            case REFRESH_DNS:
                dnsResolver.incrementBlockCount();
                break;
            default:
                break;
        }
    }

    @Override
    public CacheApi createManager() {
        return new MoboAgentService(context, connectionInfoManager, mmcContext, deviceInfo, settingsStore,
                settingsControllerApi, storeManager, cacheUsageInfo, daoRegistry, daoProvider, dcpCallbacks,
                connectionManager, domainBlacklist, settingsDaoProvider, createRandom(), eventBus, createClock(),
                periodicCheckManager, blacklistStore, jsonParser, connectionGate, serverQuota, mmcClient,
                postScheduler, mmcIoIntervals, vpnBase, contextSource, cacheManager, serializerProvider,
                problemReportHost, agentFeatures, featureManager, protectionService, wifiSecurityLevel, reportSink,
                dnsResolver, billingMethodSource, problemReporterSubmitter, connectivityListener);
    }
}
