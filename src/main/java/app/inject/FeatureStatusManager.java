/*
 * Keeps the status of the BLOCK, ENCRYPT, OPTIMIZE, BOND and ZTNA features in step with registered
 * StatusListener objects and with the unprotected notice. Most interface callbacks ignore their
 * argument and call notifyFeatureStatuses, which walks the configured display order: BLOCK goes
 * through the protected/unprotected transition logic, ZTNA through a cached ZTNA model, and each
 * other feature gets a new status model sent to every listener. The protection and ZTNA models are
 * cached and rebroadcast only when they no longer compare equal. addStatusListener clears both
 * caches so the next pass reaches the new listener. getCurrentStatus builds one localized status
 * line from which features are active, inactive or hidden.
 */
package app.inject;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.FeatureSubStatus;
import com.velledex.common.BaseStatusApi;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.status.BlockStatus;
import com.velledex.common.status.BondStatus;
import com.velledex.common.status.EncryptStatus;
import com.velledex.common.status.MoboStatusBase;
import com.velledex.common.status.OptimizeStatus;
import com.velledex.common.status.ProtectionStatus;
import com.velledex.common.status.ZtnaStatus;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.activation.LicenseUtils;
import app.activation.MessageTemplates;
import app.api.OutsideConnectionSettings;
import app.api.ReportingPreferences;
import app.billing2.ConnectionStatusApi;
import app.billing2.NetworkStatusApi;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.ProfileStatusApi;
import app.billing2.VpnPermissionApi;
import app.capture.CaptureHandler;
import app.capture.ConfigProvider;
import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.stats.report.StatsSource;
import app.status.StatusApi;
import app.status.StatusItem;
import app.vpn.control.ProtectionNotifier;
import app.vpn.control.VpnBase;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class FeatureStatusManager implements StatusApi, OutsideConnectionSettings, ReportingPreferences {

    /**
     * Builds a new ProtectionStatus and sends it only when it differs by equals from the last one
     * sent, or when none is cached. The assertion requires that the caller does not hold this
     * object's monitor; updateUnprotectedNotification2 leaves its synchronized block before it
     * calls here, so listener callbacks never run under that lock. Null entries in the listener
     * snapshot are skipped.
     */
    public void notifyProtectionStatus() {
        Asserts.assertCondition(!Thread.holdsLock(this));
        final var temp = createProtectionStatus();
        if ((protectionStatus != null) && protectionStatus.equals(temp)) {
            return;
        }
        protectionStatus = temp;
        for (final var listener : snapshotListeners()) {
            if (listener == null) {
                continue;
            }
            listener.onStatusChanged(temp);
        }
    }

    /**
     * Does nothing while ZTNA is inactive. Otherwise it uses the same equals check as
     * notifyProtectionStatus: an unchanged ZtnaStatus is not rebroadcast, and a null cache always
     * leads to a broadcast.
     */
    public void notifyZtnaStatus() {
        if (!protectionSettings.isZtnaActive()) {
            return;
        }
        final var temp = (ZtnaStatus) getFeatureStatusModel(Feature.ZTNA);
        if ((ztnaStatus != null) && ztnaStatus.equals(temp)) {
            return;
        }
        ztnaStatus = temp;
        for (final var listener : snapshotListeners()) {
            if (listener == null) {
                continue;
            }
            listener.onStatusChanged(temp);
        }
    }

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(FeatureStatusManager.class.getSimpleName());

    /**
     * Set by setConnectionType before the next pass. While it is true, an UNPROTECTED sub-status
     * raises no unprotected notice. It is cleared whenever a notice is withheld.
     */
    public boolean pendingUnprotectedNotice;

    // Guarded by listenerLock; listeners are notified from a snapshot.
    public final List<StatusListener> listeners = new ArrayList<>();

    /**
     * Monitor that guards the listeners list. It is separate from the object monitor used for
     * protectedNow, so taking a listener snapshot never blocks on, or inside, the transition
     * check.
     */
    public final Object listenerLock = new Object();

    public final SettingsStore2 appContext;
    public final VpnPermissionApi blockFeature;
    public final OutsideProtocolStatusApi ztnaFeature;
    public final NetworkStatusApi encryptFeature;
    public final StatsSource statusContext;
    public final ConfigProvider userControl;
    public final VpnBase notificationManager;
    public final FeatureManager protectionSettings;
    public final CaptureHandler ztnaAuthenticator;
    public final ConnectionStatusApi bondFeature;
    public final ProfileStatusApi optimizeFeature;

    /**
     * Last reading of blockFeature.isVpnActive(). It is read and written only inside
     * synchronized(this), so each caller of updateUnprotectedNotification2 sees a matching
     * before/after pair.
     */
    public boolean protectedNow;

    /**
     * Last redirecting state seen; only a change to a different value starts a notify pass.
     */
    public NetworkTrafficRedirectingState trafficRedirectingState;
    /**
     * Last value passed to setCaptive; a repeated value is ignored.
     */
    public boolean trafficRedirecting;

    /**
     * Last models broadcast. Null means the next notify call broadcasts no matter what the model
     * holds.
     */
    public MoboStatusBase protectionStatus;
    public MoboStatusBase ztnaStatus;

    /**
     * When true, shouldNotifyChange returns false for every feature, so the unprotected notice is
     * neither shown nor hidden. Listener broadcasts still happen.
     */
    public boolean notificationsDisabled = false;

    /**
     * All feature APIs are stored before the two registration calls at the end. From those calls
     * on, this object can receive callbacks.
     */
    public FeatureStatusManager(final SettingsStore2 appContext,
            final FeatureManager protectionSettings,
            final VpnBase notificationManager,
            final StatsSource statusContext,
            final ConfigProvider userControl,
            final VpnController vpnDepRegistry,
            final VpnPermissionApi blockFeature,
            final OutsideProtocolStatusApi ztnaFeature,
            final NetworkStatusApi encryptFeature,
            final ConnectionStatusApi bondFeature,
            final ProfileStatusApi optimizeFeature) {
        this.appContext = appContext;
        this.protectionSettings = protectionSettings;
        this.notificationManager = notificationManager;
        this.blockFeature = blockFeature;
        this.ztnaFeature = ztnaFeature;
        this.statusContext = statusContext;
        this.userControl = userControl;
        this.encryptFeature = encryptFeature;
        this.bondFeature = bondFeature;
        this.optimizeFeature = optimizeFeature;
        // A ZTNA session is needed only while ZTNA is active. When the registry has none,
        // construction fails with IllegalStateException. Otherwise the field stays null, and
        // setAuthServerStatus depends on that.
        if (protectionSettings.isZtnaActive()) {
            try {
                ztnaAuthenticator = vpnDepRegistry.getDefaultSession();
            } catch (NotFoundException ex) {
                throw new IllegalStateException("ZTNA not configured");
            }
        } else {
            ztnaAuthenticator = null;
        }

        ztnaFeature.registerStatusChangeListener(this);
        blockFeature.registerStatusChangeListener(this);
    }

    public final void refreshZtnaStatus() {
        notifyZtnaStatus();
    }

    /**
     * Order follows the configured display list. For features other than BLOCK and ZTNA,
     * getFeatureStatusModel runs inside the listener loop, so each listener gets its own new model
     * and no deduplication is done. For example, three listeners and an ENCRYPT entry give three
     * EncryptStatus objects.
     */
    public final void notifyFeatureStatuses() {
        for (final var feature : MoboConfigInstance.get().getGlobal().getFeatureUI().getDisplayOrderAsUIFeatureList()) {
            switch (feature) {
                case BLOCK: {
                    refreshBlockNotification();
                    break;
                }
                case ZTNA: {
                    refreshZtnaStatus();
                    break;
                }
                default: {
                    for (final var listener : snapshotListeners()) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onStatusChanged(getFeatureStatusModel(feature));
                    }
                }
            }
        }
    }

    @Override
    public void setVpnEnabled(boolean vpnEnabled) {
        notifyFeatureStatuses();
    }

    /**
     * Passing false means the protection model is rebroadcast only on a real protected/unprotected
     * transition.
     */
    public final void refreshBlockNotification() {
        updateUnprotectedNotification2(false);
    }

    /**
     * Tracks transitions between the protected and unprotected states:
     * Protected -> Unprotected shows the unprotected notification,
     * Unprotected -> Protected clears it.
     */
    public final void updateUnprotectedNotification2(final boolean debugMode) {
        // Stays false unless the unprotected branch below decides to show the notice.
        boolean showUnprotected = false;
        boolean wasProtectedCopy;
        boolean isCurrentlyProtected;
        // Reading the old value and storing the new one together keeps two concurrent callers from
        // both seeing the same transition.
        synchronized (this) {
            wasProtectedCopy = protectedNow;
            isCurrentlyProtected = blockFeature.isVpnActive();
            protectedNow = isCurrentlyProtected;
        }
        // debugMode forces a protection broadcast even without a transition; setAuthServerStatus
        // passes true.
        if ((wasProtectedCopy != isCurrentlyProtected) || debugMode) {
            notifyProtectionStatus();
        }

        final var notifScope = Feature.BLOCK;
        if (shouldNotifyChange(notifScope)) {
            LOGGER.debug("updateUnprotectedNotification() isCurrentlyProtected={}, wasProtectedCopy={}",
                isCurrentlyProtected, wasProtectedCopy);
            // A hide happens only on the unprotected-to-protected edge. Staying protected takes no
            // action.
            if (isCurrentlyProtected) {
                if (!wasProtectedCopy) {
                    LOGGER.info("Status: Protected, clearing unprotected notification, {}", blockFeature);
                    ProtectionNotifier.hideNotice(notificationManager);
                } else {
                    LOGGER.info("Status: Protected, already cleared unprotected notification, {}", blockFeature);
                }
            } else if (blockFeature.isInitializing()) {
                // Skip notifications while the feature is initializing.
                LOGGER.info("Status: Initializing, skipping unprotected notification, {}", blockFeature);
            } else if (wasProtectedCopy) {
                // Reached only on the protected-to-unprotected edge, and only when the feature is
                // not initializing.
                final var feature = notifScope;
                final var status = getFeatureSubStatus(feature);
                // Example: after setConnectionType sets pendingUnprotectedNotice, a sub-status of
                // UNPROTECTED gives ignoreSubStatus true. No notice is shown, and the else branch
                // clears the flag. Any other sub-status is not ignored by this check.
                final boolean ignoreSubStatus = (pendingUnprotectedNotice || blockFeature.isPermissionGranted())
                        && (status == FeatureSubStatus.UNPROTECTED);
                // Per-sub-status gate from the notification manager. Both this and the ignore
                // check must allow the notice.
                final boolean canShowNotifForSubStatus = notificationManager.isFeatureEnabled(status);
                LOGGER.debug("Status: Unprotected, notif checks, ignoreSubStatus={}, canShowNotifForSubStatus={}",
                        ignoreSubStatus, canShowNotifForSubStatus);
                showUnprotected = !ignoreSubStatus && canShowNotifForSubStatus;

                // No notification for a missing network connection on packet tunnel platforms.
                if (Platform.isPacketTunnel() && (FeatureSubStatus.NO_NETWORK_CONNECTION == status)) {
                    showUnprotected = false;
                }

                // Text comes from the sub-status's localized id with the host placeholder
                // resolved. It is looked up even when the notice is not shown, because the log
                // line uses it.
                final var localizedStatusText = getLocalizedStatusText(feature);
                if (showUnprotected) {
                    LOGGER.warn("Status: Unprotected, showing unprotected notification, {}", localizedStatusText);
                    ProtectionNotifier.showUnprotectedNotice(notificationManager, localizedStatusText);
                } else {
                    LOGGER.warn("Status: Unprotected, not notifying, {}", blockFeature);
                    pendingUnprotectedNotice = false;
                }
            } else {
                // Unprotected before and after: the notice is left as it is.
                LOGGER.info("Status: Unprotected, already showing unprotected notification, {}", blockFeature);
            }
        }
    }

    @Override
    public void setHotspotEnabled(boolean autoRetry) {
        notifyFeatureStatuses();
    }

    /**
     * Only a real change starts a pass; repeated calls with the same value do nothing.
     */
    @Override
    public void setCaptive(boolean enabled) {
        if (trafficRedirecting != enabled) {
            trafficRedirecting = enabled;
            notifyFeatureStatuses();
        }
    }

    @Override
    public void setConnectionType(ConnectionType type) {
        // The flag must be set before the pass so that the BLOCK step in that pass withholds an
        // UNPROTECTED notice.
        pendingUnprotectedNotice = true;
        notifyFeatureStatuses();
    }

    @Override
    public void setServerHost(String serverHost) {
        notifyFeatureStatuses();
    }

    @Override
    public void setUserDisabled(boolean allowed) {
        notifyFeatureStatuses();
    }

    @Override
    public void setSecureMode(boolean secureMode) {
        notifyFeatureStatuses();
    }

    @Override
    public void onToggle(boolean toggle) {
        notifyFeatureStatuses();
    }

    @Override
    public void setOnNet(boolean enable) {
        notifyFeatureStatuses();
    }

    /**
     * Always forces a protection broadcast first. With no ZTNA session, it asserts that ZTNA is
     * inactive and stops there. Otherwise it refreshes ZTNA status. If the protocol config asks
     * for auth-failure notices, seconds == -1 posts notification 25 and any other value cancels
     * that same id. A protocol missing from the session config becomes IllegalStateException.
     */
    @Override
    public void setAuthServerStatus(int seconds) {
        updateUnprotectedNotification2(true);

        if (ztnaAuthenticator == null) {
            Asserts.assertWithMessage(!protectionSettings.isZtnaActive(),
                    "authenticator should only be null when ZTNA is disabled");
            return;
        }

        refreshZtnaStatus();

        try {
            if (ztnaAuthenticator.getOutsideProtocolConfig(ztnaFeature.getOutsideProtocol()).isNotifyAuthFailure()) {

                if (-1 == seconds) {
                    notificationManager.postFormattedNotification(25,
                            LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifOutsideProtocolAuthFailureTitle.name()),
                            LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notifOutsideProtocolAuthFailureText.name()),
                            true, true);
                } else {
                    notificationManager.cancelNotification(25);
                }
            }
        } catch (NotFoundException ex) {
            throw new IllegalStateException("Protocol not configured");
        }
    }

    /**
     * The network argument is not used. Each supported feature reports its own API's state, and
     * any other feature throws.
     */
    @Override
    public StatusItem.StatusState getFeatureState(final Feature feature, final ConnectionType network) {
        return switch (feature) {
            case BLOCK -> blockFeature.getFeatureStatus();
            case ENCRYPT -> encryptFeature.getFeatureStatus();
            case OPTIMIZE -> optimizeFeature.getFeatureStatus();
            case BOND -> bondFeature.getFeatureStatus();
            case ZTNA -> ztnaFeature.getFeatureStatus();
            default -> throw new IllegalStateException("Unsupported feature=" + feature);
        };
    }

    /**
     * Runs two full notify passes. setProtected(false) also cancels notification 14 first, then
     * setVpnEnabled runs another pass.
     */
    @Override
    public void reset() {
        setProtected(blockFeature.isVpnActive());
        setVpnEnabled(ztnaFeature.isConnectionAllowed());
    }

    /**
     * Clearing both caches under the lock makes the next notifyProtectionStatus and
     * notifyZtnaStatus broadcast even if nothing changed, so the new listener gets current models.
     * Adding the same listener twice registers it twice.
     */
    @Override
    public void addStatusListener(StatusListener listener) {
        synchronized (listenerLock) {
            protectionStatus = null;
            ztnaStatus = null;
            listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry. The change applies to snapshots taken
     * afterwards; a pass already running keeps its own copy.
     */
    @Override
    public void removeStatusListener(StatusListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    @Override
    public void setRoamingAllowed(boolean enabled) {
        notifyFeatureStatuses();
    }

    /**
     * Chooses between delegating to one feature's own status API and composing a localized line
     * from templates. The network argument decides whether known-network shortcuts apply.
     */
    @Override
    public String getCurrentStatus(final ConnectionType network, final boolean shouldTruncate) {
        final var allFeatures = MoboConfigInstance.get().getGlobal().getFeatureUI().getDisplayOrderAsUIFeatureList();
        Asserts.assertWithMessage(allFeatures.size() > 0, "Empty display list");

        final var enabledFeatures = protectionSettings.getEnabledFeatures();

        final var activeFeatures = protectionSettings.filterByStatus(allFeatures, this,
                StatusItem.StatusState.ACTIVE_GOOD, StatusItem.StatusState.ACTIVE_BAD);
        final var inactiveFeatures = protectionSettings.filterByStatus(allFeatures, this,
                StatusItem.StatusState.INACTIVE);
        final var hiddenFeatures = protectionSettings.getHiddenFeatures();
        final var knownNetwork = ConnectionTypeInfo.isKnownType(network);

        LocalizedTextConfig.CustomizableStrings key;
        final BaseStatusApi statusApi;
        // With no active feature at all, the disabled text is used whatever the network.
        if (!protectionSettings.isAnyFeatureActive()) {
            key = LocalizedTextConfig.CustomizableStrings.statusDisabled;
            statusApi = null;
        } else if (knownNetwork) {
            // A single displayed, single active or single hidden feature reports its own status line.
            if (allFeatures.size() == 1) {
                key = null;
                statusApi = getFeatureStatusApi(allFeatures.get(0));
            } else if ((activeFeatures.size() == 1) && inactiveFeatures.isEmpty()) {
                key = null;
                statusApi = getFeatureStatusApi(activeFeatures.get(0));
            } else if (activeFeatures.isEmpty() && inactiveFeatures.isEmpty() && (hiddenFeatures.size() == 1)) {
                key = null;
                statusApi = getFeatureStatusApi(hiddenFeatures.get(0));
            } else {
                statusApi = null;
                key = null;
            }
        } else {
            // For an unknown network, enabled-but-hidden features take the place of an empty
            // inactive list. This relies on filterByStatus returning a list that can be changed,
            // since addAll writes into it.
            if (inactiveFeatures.isEmpty()) {
                Asserts.assertWithMessage(!hiddenFeatures.isEmpty(),
                    "If there are no inactive displayed features, there must be enabled but hidden features");
                inactiveFeatures.addAll(hiddenFeatures);
            }
            if (inactiveFeatures.size() == 1) {
                key = LocalizedTextConfig.CustomizableStrings.statusInactiveForConnectionListSinglular;
            } else {
                key = LocalizedTextConfig.CustomizableStrings.statusInactiveForConnection;
            }
            statusApi = null;
        }
        // Any single-feature shortcut above ends here with that feature's own text.
        if (statusApi != null) {
            return statusApi.getCurrentStatus(network, shouldTruncate);
        }

        final var goodFeatures = protectionSettings.filterByStatus(activeFeatures, this,
                StatusItem.StatusState.ACTIVE_GOOD);
        final var badFeatures = protectionSettings.filterByStatus(activeFeatures, this,
                StatusItem.StatusState.ACTIVE_BAD);

        String statusListText = "";
        // key is null only after the known-network branch found no single feature to delegate to.
        if (key == null) {
            if (!LicenseUtils.isFeatureEnabled(appContext, null)) {
                key = LocalizedTextConfig.CustomizableStrings.statusNotRunning;
            } else {
                // Example: good=[BLOCK], bad=[], inactive=[ENCRYPT, OPTIMIZE] gives the
                // statusGlobal text, then ". ", then the plural inactive text. With an empty
                // good/bad text, no separator is added.
                if (!goodFeatures.isEmpty() && !badFeatures.isEmpty()) {
                    key = LocalizedTextConfig.CustomizableStrings.statusSomeGoodAndBad;
                } else if (!goodFeatures.isEmpty()) {
                    key = LocalizedTextConfig.CustomizableStrings.statusGlobal;
                } else if (!badFeatures.isEmpty()) {
                    key = LocalizedTextConfig.CustomizableStrings.statusGlobalAllBad;
                }
                if (key != null) {
                    statusListText = LocalizedTextConfig.get(key.name());
                }
                if (!inactiveFeatures.isEmpty()) {
                    if (!statusListText.isEmpty()) {
                        statusListText += ". ";
                    }
                    if (inactiveFeatures.size() == 1) {
                        key = LocalizedTextConfig.CustomizableStrings.statusInactiveForConnectionListSinglular;
                    } else {
                        key = LocalizedTextConfig.CustomizableStrings.statusInactiveForConnection;
                    }
                    statusListText += LocalizedTextConfig.get(key.name());
                }
            }
        }

        // Without composed text, fall back to the text of the chosen key.
        if (StringUtils.isEmptyString(statusListText)) {
            // Example: a known network with the feature enabled but every list empty leaves both
            // the text and key empty, and this assertion fails.
            Asserts.assertCondition(key != null);
            statusListText = LocalizedTextConfig.get(key.name());
        }
        // Placeholders are filled from the enabled, good, bad and inactive lists. The host is then
        // resolved on the finished text.
        final var filledText = MessageTemplates.replacePlaceholders(statusListText,
            MessageTemplates.buildFeatureListPlaceholders(enabledFeatures, goodFeatures, badFeatures, inactiveFeatures, knownNetwork));
        return notificationManager.resolveHost(filledText);
    }

    /**
     * && binds tighter than ||, so the result is isUserDisabled || (!isHideAppBarSettings &&
     * isUserControlled). HOME has no API of its own and borrows the feature in display position 0.
     * Example: not user-disabled, not hidden, user-controllable gives true.
     */
    @Override
    public boolean isFeatureEnabled(final Feature feature) {
        final var config = MoboConfigInstance.get().getGlobal();
        final var featureUI = config.getFeatureUI();
        final var featureUIConfig = featureUI.getFeatureUIConfig(feature);
        final var api = getFeatureStatusApi((feature == Feature.HOME) ? featureUI.getFeatureAtPosition(0) : feature);
        final boolean isUserDisabled = api.isUserDisabled();
        final boolean isUserControlled = this.userControl.isEnabled();
        final boolean isHideAppBarSettings = featureUIConfig.isHideAppBarSettings();
        LOGGER.debug("Show App Bar setting, isUserDisabled={}, isUserControllable={}, isHideAppBarSettings={}",
                isUserDisabled, isUserControlled, isHideAppBarSettings);
        return isUserDisabled || !isHideAppBarSettings && isUserControlled;
    }

    /**
     * The unchecked cast means the caller's chosen T must match the real API type, or a
     * ClassCastException happens where the result is used. Unsupported features throw.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseStatusApi> T getFeatureStatusApi(final Feature feature) {
        return (T) switch (feature) {
            case BLOCK -> blockFeature;
            case ENCRYPT -> encryptFeature;
            case OPTIMIZE -> optimizeFeature;
            case BOND -> bondFeature;
            case ZTNA -> ztnaFeature;
            default -> throw new IllegalStateException("Not callable for feature=" + feature);
        };
    }

    /**
     * A new model is built on every call, so the change checks in the notify methods depend on the
     * models' equals, not on identity.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <S extends MoboStatusBase> S getFeatureStatusModel(final Feature feature) {
        return (S) switch (feature) {
            case BLOCK -> new BlockStatus(this, blockFeature, statusContext);
            case ENCRYPT -> new EncryptStatus(this, encryptFeature, statusContext);
            case OPTIMIZE -> new OptimizeStatus(this, optimizeFeature, statusContext);
            // BOND builds its status from bondFeature.
            case BOND -> new BondStatus(this, bondFeature, statusContext);
            case ZTNA -> new ZtnaStatus(this, ztnaFeature, statusContext);
            default -> throw new IllegalStateException("Unsupported feature=" + feature);
        };
    }

    /**
     * A false argument cancels notification 14 before the notify pass; true only runs the pass.
     */
    @Override
    public void setProtected(boolean autoSend) {
        if (!autoSend) {
            notificationManager.cancelNotification(14);
        }
        notifyFeatureStatuses();
    }

    @Override
    public void setAccountToken(String token) {
        notifyFeatureStatuses();
    }

    /**
     * Same as getCurrentStatus, always truncated.
     */
    @Override
    public String getConnectionLabel(ConnectionType network) {
        return getCurrentStatus(network, true);
    }

    /**
     * The state argument is ignored; the feature's tooltip text is returned.
     */
    @Override
    public String getFeatureStatusText(Feature feature, StatusItem.StatusState state) {
        return getFeatureStatusApi(feature).getToolTipText();
    }

    /**
     * Decides whether the global toggle applies, judged against the feature in display position 0.
     * With exactly one displayed feature the answer is false whatever the other flags say.
     * Otherwise any one of the three flags is enough.
     */
    @Override
    public boolean isConnected() {
        final var config = MoboConfigInstance.get().getGlobal();
        final var featureUI = config.getFeatureUI();
        final var firstFeature = featureUI.getFeatureAtPosition(0);
        final var api = getFeatureStatusApi(firstFeature);
        final boolean isUserDisabled = api.isUserDisabled();
        final boolean isUserControlled = this.userControl.isEnabled();
        final boolean isShowGlobalEnabledToggle = featureUI.isShowGlobalEnabledToggle();
        final var numFeatures = featureUI.getNumberFeaturesDisplayed();
        LOGGER.debug("Show Global Toggle, isUserDisabled={}, isUserControllable={}, isShowGlobalEnabledToggle={}, numFeatures={}",
                isUserDisabled, isUserControlled, isShowGlobalEnabledToggle, numFeatures);
        if (numFeatures == 1) {
            // No global toggle when only one feature is displayed.
            return false;
        }
        return isUserDisabled || isShowGlobalEnabledToggle || isUserControlled;
    }

    @Override
    public void reconnect() {
        notifyFeatureStatuses();
    }

    /**
     * Parsed as isUserDisabled || (isShowFeatureEnabledToggles && isUserControlled). It throws for
     * features that getFeatureStatusApi does not support.
     */
    @Override
    public boolean isFeatureOwned(final Feature feature) {
        final var featureUI = MoboConfigInstance.get().getGlobal().getFeatureUI();
        final var api = getFeatureStatusApi(feature);
        final boolean isUserDisabled = api.isUserDisabled();
        final boolean isUserControlled = this.userControl.isEnabled();
        final boolean isShowFeatureEnabledToggles = featureUI.isShowFeatureEnabledToggles();
        LOGGER.debug("Show Feature Toggle, isUserDisabled={}, isUserControllable={}, isShowFeatureToggle={}",
                isUserDisabled, isUserControlled, isShowFeatureEnabledToggles);
        return isUserDisabled || isShowFeatureEnabledToggles && isUserControlled;
    }

    /**
     * Compared by identity. Only a different state value starts a pass.
     */
    @Override
    public void onNetworkTrafficRedirectingStateChange(final NetworkTrafficRedirectingState newState) {
        if (trafficRedirectingState != newState) {
            trafficRedirectingState = newState;
            notifyFeatureStatuses();
        }
    }

    /**
     * True if any one of four checks holds on the first displayed feature. isUserControlled alone
     * is enough.
     */
    @Override
    public boolean isReady() {
        final var config = MoboConfigInstance.get().getGlobal();
        final var featureUI = config.getFeatureUI();
        final var feature = featureUI.getFeatureAtPosition(0);
        final var api = getFeatureStatusApi(feature);
        final boolean isUserDisabled = api.isUserDisabled();
        final boolean isUserControlled = this.userControl.isEnabled();
        final boolean isShowFeatureToggle = isFeatureOwned(feature);
        final boolean isShowGlobalToggle = isConnected();
        LOGGER.debug("Show app setting, isUserDisabled={}, isUserControllable={}, isShowFeatureToggle={}, isShowGlobalToggle={}",
                isUserDisabled, isUserControlled, isShowFeatureToggle, isShowGlobalToggle);
        return isUserDisabled || isShowFeatureToggle || isShowGlobalToggle || isUserControlled;
    }

    @Override
    public void setOtherVpnEnabled(boolean enable) {
        notifyFeatureStatuses();
    }

    @Override
    public void setOutsideProtocol(OutsideProtocolConfig.OutsideProtocol protocol) {
        notifyFeatureStatuses();
    }

    @Override
    public void setProtectedNetworkId(String email) {
    }

    @Override
    public void setProviderGood(boolean enabled) {
        notifyFeatureStatuses();
    }

    /**
     * BLOCK is the only case with a rule: the DNS config's notify-protection-change flag, or a
     * debug build. Every other feature gets true. Case order does not matter here, because each
     * case ends without falling into another.
     */
    public boolean shouldNotifyChange(final Feature feature) {
        boolean result = false;
        if (this.notificationsDisabled) {
            return result;
        }
        switch (feature) {
            default: {
                result = true;
                break;
            }
            case BLOCK: {
                result = MoboConfigInstance.get().getGlobal().getDns().isNotifyProtectionChange() || Asserts.isDebug();
            }
        }
        return result;
    }

    /**
     * Same feature-to-API mapping as getFeatureState; unsupported features throw.
     */
    public FeatureSubStatus getFeatureSubStatus(final Feature feature) {
        return switch (feature) {
            case BLOCK -> blockFeature.getFeatureSubStatus();
            case ENCRYPT -> encryptFeature.getFeatureSubStatus();
            case OPTIMIZE -> optimizeFeature.getFeatureSubStatus();
            case BOND -> bondFeature.getFeatureSubStatus();
            case ZTNA -> ztnaFeature.getFeatureSubStatus();
            default -> throw new IllegalStateException("Not callable for feature=" + feature);
        };
    }

    public String getLocalizedStatusText(final Feature feature) {
        final var status = getFeatureSubStatus(feature);
        final var text = LocalizedTextConfig.get(status.getLocalizedTextId().name());
        return notificationManager.resolveHost(text);
    }

    /**
     * A new model is built each call; notifyProtectionStatus compares it with the cached one.
     */
    public ProtectionStatus createProtectionStatus() {
        return new ProtectionStatus(this, blockFeature, statusContext);
    }

    @Override
    public void setVpnRevoked(boolean enabled) {
        notifyFeatureStatuses();
    }

    /**
     * Copying under the lock lets callbacks run without the lock. A listener can then add or
     * remove listeners during a pass without a ConcurrentModificationException.
     */
    public final List<StatusListener> snapshotListeners() {
        synchronized (listenerLock) {
            return new ArrayList<>(listeners);
        }
    }
}
