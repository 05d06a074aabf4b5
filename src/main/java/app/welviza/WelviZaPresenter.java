/*
 * Drives the home screen by reading config, preferences, license state and trial state from
 * injected services, then pushing descriptions, feature button states, menu visibility, the enable
 * toggle and the status footer into WelviZaView. init() must run once before start(), because
 * start() registers the networkStateObserver that init() creates; start() and unregister() then
 * run as a pair around the screen's visible lifetime. Connection and service-state callbacks lead
 * into updateStatus, and bus and preference events lead into updateFeatureStates. Background stats
 * and config loads report back through HomeRefreshTask and ConfigCallback, which hold the
 * presenter only through weak references.
 */
package app.welviza;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.lanrilix.SimpleLanriLixActivity;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MenuConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupWizardConfig;
import com.velledex.common.config.ToggleEnabledUIConfig;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.connection.ConnectionManager;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.NetworkRedirectListener;
import app.settings.TrialManager2;
import app.settings.Feature;
import app.settings.StringUtils;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.inject.PreferenceChangeBridge;
import app.injection.Injectors;
import app.vpn.control.NetworkTrafficRedirectingListener;
import app.vpn.control.CommandListener;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.resources.ViewIds;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.api.CacheManager;
import app.api.ProblemReportHost;
import app.api.ProblemReports;
import app.status.StatusApi;
import app.activation.LicenseUtils;
import app.cache.file.AbstractConnectionManager;
import app.stats.report.SavingsReportBase;
import billing.license.ServiceValidationListener;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.slf4j.Logger;

import static app.settings.Feature.BLOCK;
import static app.settings.Feature.BOND;
import static app.settings.Feature.ENCRYPT;
import static app.settings.Feature.OPTIMIZE;
import static app.settings.SettingKey.AOID;
import static app.settings.SettingKey.BLACKLIST_ENABLED;
import static app.settings.SettingKey.DNS_PRIMARY_DNS_IP;
import static app.settings.SettingKey.DNS_SECONDARY_DNS_IP;
import static app.settings.SettingKey.DNS_USE_SAFE_DNS;
import static app.settings.SettingKey.DOUBLE_TAP;
import static app.settings.SettingKey.ENABLED;
import static app.settings.SettingKey.HASVPN;
import static app.settings.SettingKey.LICENSE_ACTIVE;
import static app.settings.SettingKey.OPTIMIZATION_LEVEL;
import static app.settings.SettingKey.OPTIMIZE_OPTED_IN;
import static app.settings.SettingKey.SETUP_WIZARD_NEEDS_PROBLEM_REPORT;

/**
 * Serves as its own listener for several interfaces: state-change callbacks refresh feature
 * buttons or menu items, preference changes are filtered by key, and unableToValidateService and
 * onCommand do nothing.
 */
public class WelviZaPresenter extends Injectors implements CommandListener, SharedPreferences.OnSharedPreferenceChangeListener,
        ServiceValidationListener, NetworkRedirectListener {

    /**
     * Shared with HomeRefreshTask, which refreshConfig hands this logger to.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(WelviZaPresenter.class.getSimpleName());

    /**
     * Source of connection-type changes; start() adds connectionListener to it and unregister()
     * removes it.
     */
    @Inject
    public AbstractConnectionManager connectionDetailsManager;
    /**
     * Used only by updateStatusAndColor to turn the status label into display text.
     */
    @Inject
    public VpnBase                   uiHelper;
    @Inject
    public ProblemReporterSubmitter  problemReporterSubmitter;
    /**
     * Not injected: init() creates it around this presenter, so bus events reach
     * onNetworkTrafficRedirectingStateChange and refresh the feature buttons.
     */
    public NetworkTrafficRedirectingListener networkStateObserver;
    @Inject
    public DaoRegistry              dataUsageDataSourceFactory;
    @Inject
    public SettingsDaoProvider     domainBlacklistDataSourceFactory;
    @Inject
    public StoreManager              objectStoreManager;
    /**
     * Read for ENABLED, LICENSE_ACTIVE, AOID, the DNS settings and developer mode; the enable
     * toggle and the setup-wizard report check also write to it.
     */
    @Inject
    public SettingsStore2               prefs;
    @Inject
    public EventBus                  eventBus;
    /**
     * Reports which features are running; it decides the feature button states and whether the
     * footer uses the active or inactive colour.
     */
    @Inject
    public FeatureManager            featureManager;
    @Inject
    public StatusApi                    uiStatus;
    @Inject
    public DataCompressionProxyManager dcpManager;
    @Inject
    public CacheManager            cacheUsage;
    @Inject
    public ConnectionManager             pathManager;
    /**
     * Trial phase and expiry checks here decide whether start() finishes and whether updateStatus
     * touches the footer.
     */
    @Inject
    public TrialManager2                trialUtils;
    @Inject
    public ProblemReportHost problemReportHelper;

    /**
     * Wraps this presenter; start() registers it on the event bus and unregister() removes it.
     */
    public final PreferenceChangeBridge eventListener;
    public final WelviZaView view;
    /** Set by registerConnectionListeners and cleared by unregister once it has removed them. */
    public       boolean            connectionListenersRegistered;
    /** The same two listeners are added on each start and removed by unregister. */
    public final SimpleCallbackAPI<ConnectionType> connectionListener = new SimpleCallbackAPI<ConnectionType>() {
        @Override
        public void callback(ConnectionType type) {
            // Connection callbacks can arrive while the view or its activity is not ready, so the
            // update is skipped rather than dereferencing missing parts.
            if (view != null && view.activity != null && view.activity.serviceManagerState != null) {
                onConnectionChanged(type, view.activity.serviceManagerState.getNetworkTrafficRedirectingState());
            }
        }
    };
    /**
     * Bus observer for service-state changes; it pairs each new state with the activity's current
     * connection type before updating the footer.
     */
    public final NetworkTrafficRedirectingListener connectionStateObserver = new NetworkTrafficRedirectingListener(new NetworkRedirectListener() {
        @Override
        public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState state) {
            if (view != null && view.activity != null && view.activity.connectionDetailsManager != null) {
                onConnectionChanged(view.activity.connectionDetailsManager.getConnectionType(), state);
            }
        }
    });
    /**
     * Makes autoOpenFirstFeature open a feature at most once for this presenter instance, even
     * though start() runs on every start.
     */
    public       boolean            featureAutoOpened = false;

    public WelviZaPresenter(AppSubcomponent component, WelviZaView view) {
        ProtectionService.ServiceState2 initialState = ProtectionService.ServiceState2.UNINITIALIZED;
        // Injection runs before anything else, so every @Inject field is filled before any other
        // method uses it.
        component.inject(this);
        this.view = view;
        this.eventListener = new PreferenceChangeBridge(this);
    }

    public final void showPremiumFeaturesDialog() {
        view.showPremiumFeaturesDialog();
    }

    /************ Start View Implementation *******************/

    public void init() {
        // Must exist before start() registers it on the bus; it is created here rather than in the
        // constructor.
        networkStateObserver = new NetworkTrafficRedirectingListener(this);
        // Feature list and toggle are built once here; start() only refreshes their states and
        // texts.
        updateFeatureList();
        updateEnabledToggle();
    }

    public void start() {
        eventBus.register(networkStateObserver);
        eventBus.register(eventListener);
        // Descriptions are drawn first from current cached stats; refreshConfig's task calls
        // updateDescriptions again when its stats update finishes.
        updateDescriptions();
        updateMenuItems();
        updateFeatureStates();
        refreshConfig();

        // An expired trial whose current phase cannot be entered ends start() early. The status
        // refresh, setup-wizard report, auto-open and connection listeners are then all skipped,
        // which is why unregister() checks connectionListenersRegistered.
        if (trialUtils.isTrialActive()) {
            TrialPhaseConfig currentPhase = trialUtils.getCurrentPhase();
            if (trialUtils.isExpired() && !trialUtils.canEnterPhase(currentPhase)) {
                return;
            }
            // getCurrentPhase can return null, in which case the footer keeps its previous text.
            if (currentPhase != null) {
                view.setFooterText(currentPhase.getFooterText());
            }
        }

        // When the home status footer is enabled and updateStatus's trial check passes, this
        // replaces the phase footer text just set with the connection label.
        refreshStatus();

        checkSetupWizardProblemReport();
        autoOpenFirstFeature();
        // Adds the connection listener and its event observer; unregister() removes them.
        registerConnectionListeners();
    }

    /**
     * Retries a setup-wizard report that was still waiting for device registration at the last
     * check.
     */
    public void handleResume() {
        checkSetupWizardProblemReport();
    }

    public void unregister() {
        // Both bus observers are unregistered unconditionally, since start() always registers them
        // before any early return.
        eventBus.unregister(networkStateObserver);
        eventBus.unregister(eventListener);
        // start() skips registerConnectionListeners when the trial has ended
        if (connectionListenersRegistered) {
            connectionDetailsManager.removeListener(connectionListener);
            eventBus.unregister(connectionStateObserver);
            connectionListenersRegistered = false;
        }
    }

    public void refreshConfig() {
        // A new task is built on each call; passing this lets its onPostExecute call
        // updateDescriptions once the stats are updated.
        new HomeRefreshTask(view.getContext(), LOG, prefs, dataUsageDataSourceFactory, objectStoreManager, domainBlacklistDataSourceFactory, this, cacheUsage).execute();
    }

    /**
     * The menu argument is not used; visibility goes through view.updateMenuItems.
     */
    public void refreshMenu(Menu menu) {
        updateMenuItems();
    }

    public boolean onMenuItemSelected(MenuItem item) {
        // Each known id opens its screen; an id that matches none still returns true, so every
        // selection is reported as handled.
        int itemId = item.getItemId();
        if (itemId == ViewIds.action_settings) {
            view.openSettings();
            return true;
        }
        if (itemId == ViewIds.action_help) {
            view.openHelp();
            return true;
        }
        if (itemId == ViewIds.action_debug) {
            view.openDebug();
            return true;

        }
        if (itemId == ViewIds.action_connection_monitor) {
            view.openConnectionMonitor();
            return true;

        } else if (item.getItemId() == ViewIds.action_report_problem) {
            view.openSupportRequest();
            return true;
        }
        return true;
    }

    /**
     * Update feature descriptions
     */
    public void updateDescriptions() {
        // Each getter falls back to a stats-based localized string when the config description is
        // hidden or empty.
        view.setValroVoDescription(getValroVoDescription());
        view.setSafeWebDescription(getSafeWebDescription());
        view.setDataSaverDescription(getOptimizeDescription());
        view.setLanriLixDescription(getLanriLixDescription());
    }

    public ToggleEnabledUIConfig getToggleEnabledUIConfig() {
        // Read from the global config on every call and may be null; updateFeatureStates and
        // updateEnabledToggle treat null as a toggle that is not shown.
        return MoboConfigInstance.get().getGlobal().getToggleEnabledUIConfig();
    }

    public TrialConfig getTrialConfig() {
        return trialUtils.getTrialConfig();
    }

    /************ End View Implementation *******************/

    /************ Start Presenter Implementation *******************/

    /**
     * Submits the problem report requested by the setup wizard once the device has registered
     */
    public final void checkSetupWizardProblemReport() {
        // The flag stays set until a report is actually sent, so start() and handleResume keep
        // retrying it.
        if (prefs.getBooleanValue(SETUP_WIZARD_NEEDS_PROBLEM_REPORT)) {
            // An AOID of -1 counts as not registered: with AOID -1 the flag is kept and nothing is
            // sent; with any other value the report is sent and the flag cleared.
            boolean haveRegistered = prefs.getLongValue(AOID) != -1;
            LOG.warn("checkSetupWizardProblemReport hasRegisteredWithMMC={} AOID={}", haveRegistered, prefs.getLongValue(AOID));
            if (haveRegistered) {
                ProblemReports.submitReport("SetupWizard Silent PR", null, prefs, objectStoreManager, problemReportHelper, null, problemReporterSubmitter, true);
                // Cleared only after submitReport returns, so a later check does not send the
                // report again.
                prefs.setBooleanValue(SETUP_WIZARD_NEEDS_PROBLEM_REPORT, false);
            }
        }
    }

    /**
     * Registers for network connection changed events
     * onConnectionChanged updates UI on change
     */
    public final void registerConnectionListeners() {
        //Manage notifications of what connection type is available
        connectionDetailsManager.addListener(connectionListener);

        //Manage notifications of the UI state of the service
        eventBus.register(connectionStateObserver);
        // Lets unregister() remove this pair only when it was actually added.
        connectionListenersRegistered = true;
    }

    public void onBlockClick() {
        // isFeatureEnabled is true if the feature itself is enabled or the license is valid;
        // otherwise the premium dialog opens. The other click handlers below follow the same
        // pattern.
        if (isFeatureEnabled(BLOCK)) {
            view.openFeature(BLOCK, false);
        } else {
            showPremiumFeaturesDialog();
        }
    }

    public void onBondClick() {
        if (isFeatureEnabled(BOND)) {
            view.openFeature(BOND, false);
        } else {
            showPremiumFeaturesDialog();
        }
    }

    public void onOptimizeClick() {
        if (isFeatureEnabled(OPTIMIZE)) {
            view.openFeature(OPTIMIZE, false);
        } else {
            showPremiumFeaturesDialog();
        }
    }

    public void onEncryptClick() {
        if (isFeatureEnabled(ENCRYPT)) {
            // Encrypt also needs LICENSE_ACTIVE to open the feature itself; without it the ValroVo
            // settings screen opens instead.
            if (prefs.getBooleanValue(SettingKey.LICENSE_ACTIVE)) {
                view.openFeature(ENCRYPT, false);
            } else {
                view.openValroVoSettings();
            }

        } else {
            showPremiumFeaturesDialog();
        }
    }

    public void onSubscribeClick() {
        view.openSubscription();
    }

    /**
     * Returns the description for Safe Web
     *
     * @return description
     */
    public String getSafeWebDescription() {
        FeatureUIConfig.BaseFeatureUIConfig featureUIConfig = view.featureUI.getSafeWebFeatureUI();
        String desc = null;
        // Config text is used with unit-name placeholders filled, unless the config hides
        // descriptions on the home screen.
        if (!featureUIConfig.isHideDescOnHome()) {
            desc = UIHelper.replacePlaceholders(featureUIConfig.getDescription(), getPlaceholderValues());
        }
        if (StringUtils.isNullOrEmpty(desc)) {
            // Fallback by counts: if the blocked count is "0", the scanned count is shown when
            // non-empty (for example "0" blocked and "120" scanned shows the scanned string). Any
            // other non-empty blocked count shows the blocked string. An empty blocked count
            // leaves desc null.
            if (UIHelper.getMaliciousSitesBlocked().equals("0")) {
                if (!UIHelper.getSafeWebRequestsScanned().isEmpty()) {
                    desc = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockHomeDescRequestsScanned.name()), UIHelper.getSafeWebRequestsScanned());
                }
            } else if (!UIHelper.getMaliciousSitesBlocked().isEmpty()) {
                desc = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.blockHomeDescRequestsBlocked.name()), UIHelper.getMaliciousSitesBlocked());
            }
        }

        // In developer mode with safe DNS on, each non-empty DNS address is appended on its own
        // line.
        if (prefs.isDeveloperModeUnlocked() && prefs.getBooleanValue(DNS_USE_SAFE_DNS)) {
            if (!StringUtils.nullToEmpty(prefs.getStringValue(DNS_PRIMARY_DNS_IP)).isEmpty()) {
                desc += "\n\nDNS1: " + prefs.getStringValue(DNS_PRIMARY_DNS_IP);
            }
            if (!StringUtils.nullToEmpty(prefs.getStringValue(DNS_SECONDARY_DNS_IP)).isEmpty()) {
                desc += "\nDNS2: " + prefs.getStringValue(DNS_SECONDARY_DNS_IP);
            }
        }
        return desc;
    }

    /**
     * Returns the description for Secure
     *
     * @return description
     */
    public String getValroVoDescription() {
        FeatureUIConfig.BaseFeatureUIConfig featureUIConfig = view.featureUI.getValroVoFeatureUI();
        String desc = null;
        if (!featureUIConfig.isHideDescOnHome()) {
            desc = UIHelper.replacePlaceholders(featureUIConfig.getDescription(), getPlaceholderValues());
        }
        if (StringUtils.isNullOrEmpty(desc)) {
            // The fallback formats the localized secure text with the protected Wi-Fi session
            // count.
            desc = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureHomeDesc.name()), UIHelper.getProtectedWifiSessions(false));
        }

        try {
            // In developer mode the proxy host and port are appended. If getDcpConfig throws
            // NotFoundException, the error is logged and the description is returned without that
            // suffix.
            if (prefs.isDeveloperModeUnlocked()) {
                DataCompressionProxyForwardingConfig dcpConfig = dcpManager.getDcpConfig();
                desc += "\n\nDCP: " + dcpConfig.getProxyHostname() + ":" + dcpConfig.getProxyPort();
            }
        } catch (NotFoundException nfe) {
            LOG.error(nfe.getMessage());
        }

        return desc;
    }

    /**
     * Updates the status footer with the connection label and a color based on whether the service is running.
     *
     * @param context context
     * @param type    connection type
     */
    public final void updateStatusAndColor(final Context context, final ConnectionType type) {
        //Figure out what the current connection label is

        String connectionLabel = uiHelper.resolveHost(uiStatus.getConnectionLabel(type));
        // Sets the footer text before the colour, so the label changes even though the colour
        // choice depends only on feature activity.
        view.setFooterText(connectionLabel);

        //Determine what color to set the footer background, based on state
        String color;
        // If any feature is active the branding's active colour is used, otherwise its inactive
        // colour; the connection type plays no part in the colour.
        boolean serviceRunning = featureManager.isAnyFeatureActive();
        if (serviceRunning) {
            color = MoboConfigInstance.get().getGlobal().getBrandingConfig().getSettingActiveColorHex();
        } else {
            color = MoboConfigInstance.get().getGlobal().getBrandingConfig().getSettingInactiveColorHex();
        }
        view.setFooterBackgroundColor(color);
    }

    /**
     * Refresh the status footer from the current connection
     */
    public final void refreshStatus() {
        // Nulls make updateStatus look up the current connection type from the activity.
        updateStatus(null, null);
    }

    /**
     * Refresh connection status text . Connection state can be retrieved either from passed parameter or from active connection type
     *
     * @param type  connection type
     * @param state network traffic  state
     */
    public final void updateStatus(ConnectionType type, NetworkTrafficRedirectingState state) {
        // The footer is updated only when the config shows it and the trial is not in the state of
        // expired, with end text present and the phase enterable. For example, expired=true, end
        // text "x" and canEnterPhase=true skips the update and leaves the footer as it was; if any
        // one of these differs, it updates.
        boolean trialExpired = trialUtils.isExpired();
        boolean canEnterPhase = trialUtils.canEnterPhase(trialUtils.getCurrentPhase());
        TrialConfig trialConfig = getTrialConfig();
        boolean displayText = !StringUtils.isNullOrEmpty(trialConfig.getEndDisplayText());
        boolean showHomeStatusFooter = MoboConfigInstance.get().getGlobal().getFeatureUI().isShowHomeStatusFooter();
        if (showHomeStatusFooter) {
            if (!trialExpired || !displayText || !canEnterPhase) {
                if (type == null) {
                    // The type is resolved from the activity only when the caller gave none, so
                    // callbacks keep the type they were told about.
                    type = view.activity.connectionDetailsManager.getConnectionType();
                }
                if (state == null) {
                    view.activity.serviceManagerState.getNetworkTrafficRedirectingState();
                }
                Context context = view.activity.getApplicationContext();
                updateStatusAndColor(context, type);
            }
        }
    }

    public void onConnectionChanged(ConnectionType connectionType, NetworkTrafficRedirectingState serviceState) {
        updateStatus(connectionType, serviceState);
    }

    /**
     * Returns whether Data Saver UI element should be shown as a feature
     *
     * @param globalConfig global config
     * @return true if SHOULD be displayed as a feature
     */
    public boolean isDataSaverVisible(GlobalConfig globalConfig) {
        // Hidden config always wins. Otherwise the feature shows when the user opted in or the
        // wizard does not require opt-in; for example, hideDataSaver=false, not opted in and
        // optInRequired=true gives false.
        return !globalConfig.isHideDataSaver() &&
                (prefs.getBooleanValue(OPTIMIZE_OPTED_IN) || !globalConfig.getSetupWizardConfig().isOptInRequired());
    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(final NetworkTrafficRedirectingState serviceState) {
        // Service-state bus events re-evaluate which feature buttons are shown as active.
        updateFeatureStates();
    }

    @Override
    public void onStateChanged(final Context context, final ProtectionService.ServiceState2 state) {
        updateMenuItems();
    }

    /**
     * Enable or disable the feature buttons and the premium section
     */
    public void updateFeatureStates() {
        // When bond is active and the path manager is not idle, the LanriLix validator is built
        // and run before the button states are computed.
        if (featureManager.isBondActive() &&
                !pathManager.isIdle()) {
            SimpleLanriLixActivity.makeLanriLixValidator(pathManager, view.activity, featureManager).func(featureManager.isBondActive());
        }
        ToggleEnabledUIConfig toggleEnabledUIConfig = getToggleEnabledUIConfig();
        // When no toggle is shown, features count as enabled whatever ENABLED holds; with the
        // toggle shown, ENABLED=false marks every button inactive.
        boolean toggleShown = toggleEnabledUIConfig != null && toggleEnabledUIConfig.getShow();
        boolean enabled = !toggleShown || prefs.getBooleanValue(ENABLED);

        // A button is active only when the master switch is on, the feature is running and it
        // passes isFeatureEnabled.
        boolean secureActive = enabled && featureManager.isSecureActive() && isFeatureEnabled(ENCRYPT);
        boolean optimizeActive = enabled && featureManager.isOptimizeActive() && isFeatureEnabled(OPTIMIZE);
        boolean blockActive = enabled && featureManager.isBlockActive() && isFeatureEnabled(BLOCK);
        boolean lanriLixActive = enabled && featureManager.isBondActive() && isFeatureEnabled(BOND);

        view.updateButtons(secureActive, optimizeActive, blockActive, lanriLixActive);
        // Without paid features both premium parts are hidden. With them, the title shows only if
        // the view allows the divider, and the premium section shows only when an upgrade is
        // available.
        if (!LicenseUtils.hasPaidFeatures()) {
            view.setPremiumTitleLayoutVisible(false);
            view.setPremiumVisible(false);
        } else {
            if (view.isPremiumDividerEnabled()) {
                view.setPremiumTitleLayoutVisible(true);
            }
            view.setPremiumVisible(LicenseUtils.isUpgradeAvailable(prefs));
        }
    }

    /**
     * Values used to fill the placeholders in feature descriptions
     */
    public final String[] getPlaceholderValues() {
        // Placeholders are filled from the savings-report unit names in the same order.
        return SavingsReportBase.UNIT_NAMES.toArray(new String[0]);
    }

    public MenuConfig getMenuConfig() {
        return MoboConfigInstance.get().getGlobal().getMenuConfig();
    }

    /*
     * Update visibility of menu items
     */
    public void updateMenuItems() {
        // All three menu flags follow developer mode alone, so the debug, optimize and
        // connection-monitor items show or hide together.
        final boolean optimizeEnabled = prefs.isDeveloperModeUnlocked();
        final boolean optimizeDebugEnabled = optimizeEnabled;
        final boolean connectionMonitorEnabled = optimizeEnabled;
        view.updateMenuItems(optimizeDebugEnabled, optimizeEnabled, connectionMonitorEnabled);
    }

    /**
     * Returns the description for Optimize
     *
     * @return description
     */
    public String getOptimizeDescription() {
        FeatureUIConfig.BaseFeatureUIConfig featureUIConfig = view.featureUI.getDataDoublerFeatureUI();
        String desc = null;
        if (!featureUIConfig.isHideDescOnHome()) {
            // Same pattern as the other descriptions; the fallback formats the localized optimize
            // text with the monthly data savings.
            desc = UIHelper.replacePlaceholders(featureUIConfig.getDescription(), getPlaceholderValues());
        }
        if (StringUtils.isNullOrEmpty(desc)) {
            desc = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.optimizeHomeDesc.name()), UIHelper.getMonthlyDataSavings());
        }
        return desc;
    }

    /**
     * Returns the description for LanriLix
     *
     * @return description
     */
    public String getLanriLixDescription() {
        FeatureUIConfig.BaseFeatureUIConfig featureUIConfig = view.featureUI.getLanriLixFeatureUI();
        String desc = null;
        if (!featureUIConfig.isHideDescOnHome()) {
            desc = UIHelper.replacePlaceholders(featureUIConfig.getDescription(), getPlaceholderValues());
        }
        if (StringUtils.isNullOrEmpty(desc)) {
            // The fallback formats the localized bond text with the total count of accelerated
            // Wi-Fi sessions.
            desc = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondHomeDesc.name()), UIHelper.getTotalWifiSessionsAccelerated(false));
        }
        return desc;
    }

    public boolean isFeatureEnabled(final Feature feature) {
        boolean featureEnabled = LicenseUtils.isFeatureEnabled(prefs, feature);
        boolean licenseValid = LicenseUtils.isLicenseValid(prefs);
        // Either condition is enough: a valid license enables every feature, even one not enabled
        // on its own.
        return featureEnabled || licenseValid;
    }

    @Override
    public void unableToValidateService(String pkgName, String callerPkg, String reason) {
    }

    /**
     * Opens the only displayed feature once the setup wizard has completed
     */
    public void autoOpenFirstFeature() {
        GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
        SetupWizardConfig setupWizardConfig = globalConfig.getSetupWizardConfig();
        FeatureUIConfig featureUIConfig = globalConfig.getFeatureUI();
        // All conditions must hold: exactly one feature displayed, not already auto-opened, not
        // subscribed, VPN set up, wizard completed and premium not enabled.
        if (featureUIConfig.getNumberFeaturesDisplayed() == 1 && !featureAutoOpened && !view.isSubscribed() &&
            prefs.getBooleanValue(HASVPN) &&
                setupWizardConfig.isWizardCompleted(prefs) && !view.isPremiumEnabled()) {
            String[] featuresToDisplay = featureUIConfig.getDisplayOrderList();
            try {
                // The first name in the display order picks the feature. A name that Feature does
                // not know becomes an IllegalStateException, so the error is thrown rather than
                // skipped.
                Feature feature = Feature.fromName(featuresToDisplay[0]);
                view.openFeature(feature, true);
                // Set only after openFeature returns, so a failed open can be retried on the next
                // start().
                featureAutoOpened = true;
            } catch (NotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns true if trial is active
     *
     * @return true if trial is active
     */
    public boolean isTrialActive() {
        // Unlike trialUtils.isTrialActive, this is true only when the current phase can be
        // entered.
        return trialUtils.canEnterPhase(trialUtils.getCurrentPhase());
    }

    /**
     * Updates the list of features to display on Home Screen
     */
    public void updateFeatureList() {
        // Passing ConfigCallback lets a later config load redraw the list. With exactly one
        // feature displayed, the list is left empty, and autoOpenFirstFeature opens that feature
        // instead.
        GlobalConfig globalConfig = MoboConfigInstance.get(new ConfigCallback(this)).getGlobal();
        FeatureUIConfig featureUIConfig = globalConfig.getFeatureUI();
        if (featureUIConfig.getNumberFeaturesDisplayed() == 1) {
            showFeatures(new String[0], false, false, false, false);
        } else {
            showFeatures(globalConfig.getFeatureUI().getDisplayOrderList(),
                    !globalConfig.isHideValroVo(),
                    isDataSaverVisible(globalConfig),
                    !globalConfig.isHideSafeWeb(),
                    !globalConfig.isHideLanriLix());
        }
    }

    /**
     * Given a list of enabled features, which features should display to the user
     *
     * @param displayOrder    in what order should the feature be shown
     * @param secureEnabled   add Secure Wifi
     * @param optimizeEnabled add Optimize
     * @param blockEnabled    add Safe Web
     * @param lanriLixEnabled  add LanriLix
     */
    public void showFeatures(String[] displayOrder, boolean secureEnabled, boolean optimizeEnabled,
                      boolean blockEnabled, boolean lanriLixEnabled) {
        view.refreshFeaturesAsync(displayOrder, secureEnabled, optimizeEnabled, blockEnabled, lanriLixEnabled);
    }

    /**
     * Updates the UI for 'enable state'. Hides the toggle if the config does not show it.
     */
    public final void updateEnabledToggle() {
        ToggleEnabledUIConfig toggleEnabledUIConfig = getToggleEnabledUIConfig();
        if (toggleEnabledUIConfig != null && toggleEnabledUIConfig.getShow()) {
            view.setToggleVisible(true);
            // The initial label follows the stored ENABLED value: labelOn when true, labelOff when
            // false.
            view.setToggle(prefs.getBooleanValue(ENABLED),
                    prefs.getBooleanValue(ENABLED) ? toggleEnabledUIConfig.getLabelOn() : toggleEnabledUIConfig.getLabelOff(),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isEnabled) {
                            // The new state is stored before the toggle is redrawn; passing this
                            // keeps the same listener attached.
                            prefs.setBooleanValue(ENABLED, isEnabled);
                            view.setToggle(isEnabled, isEnabled ? toggleEnabledUIConfig.getLabelOn() : toggleEnabledUIConfig.getLabelOff(), this);
                            // When the config asks for it, switching off sets the trial key text;
                            // switching on does nothing extra.
                            if (toggleEnabledUIConfig.isSendPROnDisable() && !isEnabled) {
                                trialUtils.setTrialKey("Trial: User disabled");
                            }
                        }
                    });
        } else {
            view.setToggleVisible(false);
        }
    }

    /**
     * Refreshes the feature list once the config is available
     */
    public static class ConfigCallback implements SimpleCallbackAPI<MoboConfig> {

        /**
         * Weak reference, so a pending config load does not keep the presenter reachable; a
         * cleared reference makes the callback a no-op.
         */
        public WeakReference<WelviZaPresenter> presenterRef;

        public ConfigCallback(final WelviZaPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void callback(MoboConfig config) {
            final WelviZaPresenter presenter = presenterRef.get();
            // Reads the global config from MoboConfigInstance again rather than using the config
            // argument, and shows the full display order whatever the displayed-feature count.
            GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
            if (presenter != null) {
                presenter.showFeatures(globalConfig.getFeatureUI().getDisplayOrderList(),
                        !globalConfig.isHideValroVo(),
                        presenter.isDataSaverVisible(globalConfig),
                        !globalConfig.isHideSafeWeb(),
                        !globalConfig.isHideLanriLix());
            }

        }
    }

    /************ End Presenter Implementation *******************/

    /**
     * Update home screen stats in background.
     * updateDescriptions to update feature descriptions
     */
    public static class HomeRefreshTask extends UIHelper.StatsUpdateTask {

        /**
         * Weak reference, so a running task does not keep the presenter reachable after the screen
         * is gone.
         */
        public WeakReference<WelviZaPresenter> presenterRef;

        public HomeRefreshTask(final Context ctx, final Logger logger, final SettingsStore2 prefs,
                               final DaoRegistry dataUsageDataSourceFactory, final StoreManager objectStoreManager,
                               final SettingsDaoProvider domainBlacklistDataSourceFactory, final WelviZaPresenter presenter, final CacheManager cacheUsage) {
            super(ctx, logger, prefs, dataUsageDataSourceFactory, objectStoreManager, domainBlacklistDataSourceFactory,
                    true, true, cacheUsage);
            this.presenterRef = new WeakReference<WelviZaPresenter>(presenter);
        }

        @Override
        public void onPostExecute(final String summary) {
            // The summary is not used; a presenter that is still reachable rebuilds its
            // descriptions from the updated stats.
            final WelviZaPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.updateDescriptions();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        //API for when something changes with the settings and the home screen needs to be updated:
        if (key.equalsIgnoreCase(LICENSE_ACTIVE.getKey())
                || key.equalsIgnoreCase(OPTIMIZATION_LEVEL.getKey())
                || key.equalsIgnoreCase(BLACKLIST_ENABLED.getKey())
                || key.equalsIgnoreCase(DNS_USE_SAFE_DNS.getKey())
                || key.equalsIgnoreCase(DOUBLE_TAP.getKey())) {
            updateFeatureStates();
        } else if (getToggleEnabledUIConfig().getShow() && key.equalsIgnoreCase(ENABLED.getKey())) {
            updateFeatureStates();
        }
    }

    @Override
    public void onCommand(final Context context, final int target, final int cmd, final String msg) {

    }
}
