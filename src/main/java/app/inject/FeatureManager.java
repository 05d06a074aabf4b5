/*
 * Decides from the settings store whether each licensed feature (optimize, block, secure, bond,
 * ZTNA) is on, and switches features by writing their linked setting keys together. Each switch is
 * reported to the report sink as a numeric state code. Static is...Enabled checks combine a user
 * override flag, a feature-specific setting and a license check. The is...Active methods apply
 * those checks to the injected store, and higher-level queries such as status text, usable
 * features and any-active build on them. Listeners added with addListener are notified under the
 * object's lock, while feature lists, display order, bonding policy values and dialog texts come
 * from the global config.
 */
package app.inject;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.FeatureConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WifiBondingConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.api.ConnectionSettings;
import crash.reporting.ReportSink;
import app.activation.LicenseUtils;
import app.status.StatusApi;
import app.status.StatusItem;
import app.settings.Asserts;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.Converter2;
import app.settings.Feature;
import app.settings.KeyValueStore;
import app.settings.NameProvider;
import app.settings.NamedStore;
import app.settings.SettingKey;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Reads and updates the feature settings and keeps related settings consistent.
 */
public class FeatureManager implements NameProvider {
    /**
     * Filled by addListener; the add and both loops that notify listeners run under this object's
     * monitor.
     */
    public final List<ConnectionSettings> featureListeners = new ArrayList<>();

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(FeatureManager.class.getSimpleName());

    public final SettingsStore2 settings;
    public final EventBus eventBus;
    /**
     * Passed, with a setting key and the key provider, into each NamedStore event posted by the
     * notifyHide methods; nothing else here uses it.
     */
    public final KeyValueStore changeSource;
    public final SettingsProvider keyProvider;
    /**
     * Receives the current time and a state code per switch: optimize 0/1, secure 2/3, bond 4/5,
     * block 6/7, ZTNA 10/11, with the on code first and the off code second.
     */
    public final ReportSink eventLogger;
    /**
     * Decides per connection type whether any optimization applies; it is consulted only after the
     * optimize check has passed.
     */
    public final ConnectionGate connectionPolicy;

    /**
     * Only stores its collaborators; no setting is read until a method is called.
     */
    public FeatureManager(
            SettingsStore2 settings,
            EventBus eventBus,
            KeyValueStore changeSource,
            SettingsProvider keyProvider,
            ReportSink eventLogger,
            ConnectionGate connectionPolicy) {
        this.settings = settings;
        this.eventBus = eventBus;
        this.changeSource = changeSource;
        this.keyProvider = keyProvider;
        this.eventLogger = eventLogger;
        this.connectionPolicy = connectionPolicy;
    }

    /**
     * The raw stored level; the value "0" means optimize is off, both for isOptimizeEnabled and
     * for setOptimizeEnabled(false), which writes it.
     */
    public static String getOptimizationLevel(SettingsStore2 settings) {
        return settings.getStringValue(SettingKey.OPTIMIZATION_LEVEL);
    }


    /**
     * All three must hold: the override flag, a level other than "0", and a license for OPTIMIZE.
     * Evaluation stops at the first false, so the level is read only when the override is set.
     */
    public static boolean isOptimizeEnabled(SettingsStore2 settings) {
        return settings.getBooleanValue(SettingKey.FEATURE_OVERRIDE_OPTIMIZE) &&
        !getOptimizationLevel(settings).equals("0") &&
                LicenseUtils.isFeatureEnabled(settings, Feature.OPTIMIZE);
    }
    /**
     * Block is on when its override is set, either the blacklist or safe DNS is on, and the
     * license allows BLOCK. For example, override true, blacklist false and safe DNS true gives
     * true if licensed.
     */
    public static boolean isBlockEnabled(SettingsStore2 settings) {
        return settings.getBooleanValue(SettingKey.FEATURE_OVERRIDE_BLOCK)
                && (settings.getBooleanValue(SettingKey.BLACKLIST_ENABLED) ||
                settings.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS)) &&
                LicenseUtils.isFeatureEnabled(settings, Feature.BLOCK);
    }
    /**
     * Secure is tied to the WIFI_PRIVACY setting and is licensed as Feature.ENCRYPT.
     */
    public static boolean isSecureEnabled(SettingsStore2 settings) {
        return settings.getBooleanValue(SettingKey.FEATURE_OVERRIDE_SECURE) &&
         settings.getBooleanValue(SettingKey.WIFI_PRIVACY) &&
                LicenseUtils.isFeatureEnabled(settings, Feature.ENCRYPT);
    }

    /**
     * Both values are read before combining, so the debug line always logs each input even when
     * bonding is off.
     */
    public static boolean isVpnAlwaysOn(SettingsStore2 settings) {
        boolean bondEnabled = isBondEnabled(settings);
        boolean keepVpnOn = settings.getBooleanValue(SettingKey.BOND_KEEP_VPN_ON_CELLULAR);
        boolean ret = bondEnabled && keepVpnOn;
        logger.debug("isVpnAlwaysOn={} bond={} KEEP_VPN_ON={}", ret, bondEnabled, keepVpnOn);
        return ret;
    }

    /**
     * Either DOUBLE_TAP or WIFI_LOADBAL_ENABLED suffices; setBondEnabledWithFilter writes both of
     * them together with the override.
     */
    public static boolean isBondEnabled(SettingsStore2 settings) {
        return settings.getBooleanValue(SettingKey.FEATURE_OVERRIDE_BOND) &&
                (settings.getBooleanValue(SettingKey.DOUBLE_TAP) ||
                settings.getBooleanValue(SettingKey.WIFI_LOADBAL_ENABLED)) &&
                LicenseUtils.isFeatureEnabled(settings, Feature.BOND);
    }
    public static boolean isZtnaEnabled(SettingsStore2 settings) {
        return settings.getBooleanValue(SettingKey.FEATURE_OVERRIDE_ZTNA) &&
                settings.getBooleanValue(SettingKey.ZTNA_ENABLED) &&
                LicenseUtils.isFeatureEnabled(settings, Feature.ZTNA);
    }

    /**
     * A null converter means the requested value is stored unchanged.
     */
    public void setBondEnabled(boolean enabled) {
        setBondEnabledWithFilter(enabled, null);
    }

    /**
     * The optional converter may rewrite the request before anything is stored. For example, a
     * converter that returns false turns a call with true into a full disable. The three keys and
     * the reported code (4 or 5) all use the converted value.
     */
    public void setBondEnabledWithFilter(boolean enabled, Converter2<Boolean, Boolean> converter) {
        if (converter != null) {
            enabled = converter.func(enabled);
        }
        settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_BOND, enabled);
        settings.setBooleanValue(SettingKey.WIFI_LOADBAL_ENABLED, enabled);
        settings.setBooleanValue(SettingKey.DOUBLE_TAP, enabled);
        eventLogger.reportStateChange(System.currentTimeMillis(), enabled ? 4 : 5);
    }

    /**
     * Only the override flag is written and ZTNA_ENABLED is left as it is, so isZtnaEnabled also
     * needs that setting on.
     */
    public void setZtnaEnabled(boolean enabled) {
        settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_ZTNA, enabled);
        eventLogger.reportStateChange(System.currentTimeMillis(), enabled ? 10 : 11);

        // Listeners get user disabled exactly when ZTNA is turned off.
        notifyListenersChanged(!enabled);
    }

    /**
     * Keeps the features whose current status equals any of the given states, in input order. A
     * feature is added once per matching state, so passing the same state twice adds it twice. No
     * states gives an empty list.
     */
    public List<Feature> filterByStatus(List<Feature> features, StatusApi statusApi, StatusItem.StatusState... states) {
        List<Feature> ret = new ArrayList<>();
        for (Feature feature : features) {
            for (StatusItem.StatusState state : states) {
                if (statusApi.getFeatureStatusApi(feature).getFeatureStatus() == state) {
                    ret.add(feature);
                }
            }
        }
        return ret;
    }

    /**
     * Includes features that have no display position, since visibleOnly is false.
     */
    public List<Feature> getEnabledFeatures() {
        return listEnabledFeatures(false);
    }

    /**
     * Set visibleOnly to true if you want only the features that should currently be visible to the user
     */
    public List<Feature> listEnabledFeatures(boolean visibleOnly) {
        // Enabled here means enabled in the global feature config, not the per-user settings that
        // the is...Enabled checks read.
        FeatureConfig feature = MoboConfigInstance.get().getGlobal().getFeature();

        List<Feature> ret = new ArrayList<>();
        if (feature.isBlockEnabled())
            ret.add(Feature.BLOCK);

        if (feature.isSecureEnabled())
            ret.add(Feature.ENCRYPT);
        if (feature.isBondEnabled())
            ret.add(Feature.BOND);
        if (feature.isZtnaEnabled())
            ret.add(Feature.ZTNA);
        if (feature.isOptimizeEnabled())
            ret.add(Feature.OPTIMIZE);
        // A feature with no entry, or with a negative entry, is removed when visibleOnly is set;
        // otherwise it stays in the list.
        final Map<Feature, Integer> displayOrder = MoboConfigInstance.get().getGlobal().getFeatureUI().getDisplayOrderMapWithUIFeature();

        if (visibleOnly) {
            ret.removeIf(feature1 -> {
                Integer order = displayOrder.get(feature1);
                return order == null || order < 0;
            });
        }

        // Sorts ascending by display position and puts features missing from the map last.
        // List.sort is stable, so ties keep the order in which they were added. For example,
        // BLOCK=2, BOND=0 and ENCRYPT absent give BOND, BLOCK, ENCRYPT.
        ret.sort(new Comparator<Feature>() {
            @Override
            public int compare(Feature o1, Feature o2) {
                Integer v1 = displayOrder.get(o1);
                Integer v2 = displayOrder.get(o2);
                if (v1 == null && v2 == null) {
                    return 0;
                } else if (v1 == null) {
                    return 1;
                } else if (v2 == null) {
                    return -1;
                } else {
                    return (v1 - v2);
                }
            }
        });
        return ret;
    }

    public String getDataSavingsLevel() {
        return settings.getStringValue(getDataSavingsLevelKey());
    }

    /**
     * The UI data-savings key; setOptimizeEnabled(true) copies its value into OPTIMIZATION_LEVEL.
     */
    public SettingKey getDataSavingsLevelKey() {
        return SettingKey.DATA_SAVINGS_LEVEL_UI;

    }


    public List<Feature> getHiddenFeatures() {
        // Enabled features that are not in the UI display order.
        List<Feature> list = MoboConfigInstance.get().getGlobal().getFeatureUI().getDisplayOrderAsUIFeatureList();
        List<Feature> ret = getEnabledFeatures();
        List<Feature> ret2 = new ArrayList<>(ret);

        FeatureUIConfig.removeMatchingFeatures(ret2, list);
        return ret2;
    }

    public String getOptimizationLevelValue() {
        return getOptimizationLevel(settings);
    }

    /**
     * Picks a text key by connection type. On Wi-Fi, active bonding selects the boosted wording.
     * On mobile types, active optimize selects the optimized wording and otherwise the not-running
     * text. For example, a mobile type with optimize off yields statusNotRunning. The chosen
     * constant's name is the lookup key.
     */
    public String getStatusText(ConnectionType type) {
        boolean bondEnabled = isBondActive();
        boolean optimizeEnabled = isOptimizeActive();

        LocalizedTextConfig.CustomizableStrings msg;
        if (type == ConnectionType.WIFI) {
            msg = bondEnabled ? LocalizedTextConfig.CustomizableStrings.statusSecuredAndBoostedWifi :
                    LocalizedTextConfig.CustomizableStrings.statusSecuredWifi;
        } else if (ConnectionTypeInfo.isMobileType(type)) {
            msg = optimizeEnabled ? LocalizedTextConfig.CustomizableStrings.statusOptimizedCellular :
                    LocalizedTextConfig.CustomizableStrings.statusNotRunning;
        } else {
            // Every type other than Wi-Fi or a mobile type is expected to be NONE; the no-network
            // text is chosen whenever the assertion returns.
            Asserts.assertCondition(type == ConnectionType.NONE);
            msg = LocalizedTextConfig.CustomizableStrings.statusNoNetworkConnection;
        }

        return LocalizedTextConfig.get(msg.name());
    }

    /**
     * Each text prefers the billing config value and falls back to the license when the config
     * value is empty. The message falls back twice: config, then license message, then license
     * default. For example, subscribing with an empty config title uses license.getDialogTitle().
     */
    public ServerInfo getSubscriptionDialogData(License license, boolean subscribe) {
        BillingConfig billingConfig = MoboConfigInstance.get().getGlobal().getBillingConfig();
        String dialogTitle;
        String dialogMessage;
        String defaultSubscribeButtonText;
        String defaultSubscribeCancelButtonText;
        String defaultUnsubscribeCancelButtonText;
        if (subscribe) {
            dialogTitle = billingConfig.getSubscribeTitleText();
            if (StringUtils.isEmpty(dialogTitle)) {
                dialogTitle = license.getDialogTitle();
            }
            dialogMessage = billingConfig.getSubscribeMessageText();
            if (StringUtils.isEmpty(dialogMessage)) {
                dialogMessage = license.getDialogMessage();
            }
            if (StringUtils.isEmpty(dialogMessage)) {
                dialogMessage = license.getDefaultDialogMessage();
            }
            if (StringUtils.isEmpty(defaultSubscribeButtonText = billingConfig.getSubscribeButtonText())) {
                defaultSubscribeButtonText = license.getSubscribeButtonText();
            }
            // In subscribe mode the fifth ServerInfo value is the confirm-subscription text.
            defaultUnsubscribeCancelButtonText = billingConfig.getConfirmSubscriptionButtonText();
        } else {
            dialogTitle = billingConfig.getUnsubscribeTitleText();
            if (StringUtils.isEmpty(dialogTitle)) {
                dialogTitle = license.getDialogTitle();
            }
            dialogMessage = billingConfig.getUnsubscribeMessageText();
            if (StringUtils.isEmpty(dialogMessage)) {
                dialogMessage = license.getDialogMessage();
            }
            if (StringUtils.isEmpty(dialogMessage)) {
                dialogMessage = license.getDefaultDialogMessage();
            }
            if (StringUtils.isEmpty(defaultSubscribeButtonText = billingConfig.getUnsubscribeButtonText())) {
                defaultSubscribeButtonText = license.getUnsubscribeButtonText();
            }
            // In unsubscribe mode the fifth value reuses the config unsubscribe button text
            // without the license fallback, so it stays empty when the config text is empty even
            // though the button text falls back.
            defaultUnsubscribeCancelButtonText = billingConfig.getUnsubscribeButtonText();
        }
        // The cancel text is the same config value in both modes.
        defaultSubscribeCancelButtonText = billingConfig.getUnsubscribeCancelButtonText();

        return new ServerInfo(dialogTitle, dialogMessage, defaultSubscribeButtonText, defaultSubscribeCancelButtonText, defaultUnsubscribeCancelButtonText);
    }

    public boolean isOptimizeActive() {
        return isOptimizeEnabled(settings);
    }

    /**
     * Both overloads require optimize to be on and then defer to the connection policy for the
     * given type or type info.
     */
    public boolean isConnectionFeatureOn(ConnectionType type) {
        return isOptimizeEnabled(settings) && connectionPolicy.isAnyOptimizationEnabledFor(type);
    }

    public boolean isOptimizedFor(ConnectionTypeInfo info) {
        return isOptimizeEnabled(settings) && connectionPolicy.isAnyOptimizationEnabledFor(info);
    }

    /**
     * The master ENABLED setting gates all five features; for example, ENABLED false returns false
     * even when bonding is on. All five checks run before the values are combined.
     */
    public boolean isAnyFeatureActive() {
        boolean enabled = settings.getBooleanValue(SettingKey.ENABLED);

        boolean secureEnabled = isSecureActive();
        boolean bondEnabled = isBondActive();
        boolean optimizeEnabled = isOptimizeActive();
        boolean blockEnabled = isBlockActive();
        boolean ztnaEnabled = isZtnaActive();
        boolean ret = enabled && (secureEnabled || bondEnabled || optimizeEnabled || blockEnabled || ztnaEnabled);

        return ret;
    }

    /**
     * Any feature outside the five cases counts as active.
     */
    public boolean isFeatureActive(Feature feature) {
        switch (feature) {
            case OPTIMIZE:
                return isOptimizeActive();
            case ENCRYPT:
                return isSecureActive();
            case BOND:
                return isBondActive();
            case BLOCK:
                return isBlockActive();
            case ZTNA:
                return isZtnaActive();
            default:
                return true;
        }
    }

    /**
     * The feature must be active. When forInfo is set, the type must also fit: mobile for
     * optimize, Wi-Fi for encrypt and bond, any known type for block and ZTNA. With forInfo false
     * the type is ignored. For example, BOND on a mobile type with forInfo true gives false.
     */
    public boolean canUseFeature(Feature feature, ConnectionType connectionType, boolean forInfo) {
        boolean ret = false;
        boolean isKnownType = ConnectionTypeInfo.isKnownType(connectionType);
        switch (feature) {
            case OPTIMIZE:
                ret = !isOptimizeActive() || (forInfo && !ConnectionTypeInfo.isMobileType(connectionType)) ? false : true;
                break;
            case ENCRYPT:
                ret = !isSecureActive() || (forInfo && connectionType != ConnectionType.WIFI) ? false : true;
                break;
            case BOND:
                ret = !isBondActive() || (forInfo && connectionType != ConnectionType.WIFI) ? false : true;
                break;
            case BLOCK:
                ret = !isBlockActive() || (forInfo && !isKnownType) ? false : true;
                break;

            case ZTNA:
                ret = !isZtnaActive() || (forInfo && !isKnownType) ? false : true;
                break;
            default:
                // Any other feature fails the assertion and returns false if the assertion
                // returns.
                Asserts.assertFormatted(false, "Invalid feature {}", feature);
        }
        return ret;
    }
    /**
     * Needs the notify setting plus active secure or bonding.
     */
    public boolean shouldNotifyOpenWifi() {
        return settings.getBooleanValue(SettingKey.NOTIFY_OPEN_WIFI) && (isSecureActive() || isBondActive());
    }

    /**
     * Unlike isAnyFeatureActive, this leaves out secure and ignores the master ENABLED flag.
     */
    public boolean hasAnyConnectionFeature() {
        return (isBondActive() || isOptimizeActive() || isBlockActive() || isZtnaActive());
    }

    public boolean isBlockActive() {
        return isBlockEnabled(settings);
    }

    public boolean isSecureActive() {
        return isSecureEnabled(settings);
    }

    public boolean isVpnAlwaysOnActive() {
        return isVpnAlwaysOn(settings);
    }

    public boolean isBondActive() {
        return isBondEnabled(settings);
    }

    public boolean isZtnaActive() {
        return isZtnaEnabled(settings);
    }


    /**
     * Passes the flag unchanged to each listener's setUserDisabled. Callers pass !enabled, so
     * turning block or ZTNA off sends true.
     */
    public final synchronized void notifyListenersChanged(boolean mobileDataAllowed) {
        for (ConnectionSettings listener : featureListeners) {
            listener.setUserDisabled(mobileDataAllowed);
        }
    }

    /**
     * If optimize is already on, this copies the current UI level into OPTIMIZATION_LEVEL again
     * and reports code 0. A UI level of "0" then leaves optimize reading as off.
     */
    public void enableOptimizationIfActive() {
        if (isOptimizeActive()) {
            setOptimizeEnabled(true);
        }
    }


    /**
     * Always an empty list.
     */
    @Override
    public List<String> getNames() {
        return Collections.emptyList();
    }

    /**
     * Each notifyHide method logs at warn level and posts one NamedStore per setting key tied to
     * its feature: OPTIMIZATION_LEVEL here, BLACKLIST_ENABLED and DNS_USE_SAFE_DNS for safe web,
     * WIFI_PRIVACY for ValroVo, and the two bonding keys for LanriLix.
     */
    public void notifyHideDataSaverChanged() {
        logger.warn("hideDataSaverChanged");
        eventBus.post(new NamedStore(changeSource, SettingKey.OPTIMIZATION_LEVEL.getKey(), keyProvider));
    }

    public void notifyHideSafeWebChanged() {
        logger.warn("hideSafeWebChanged");
        eventBus.post(new NamedStore(changeSource, SettingKey.BLACKLIST_ENABLED.getKey(), keyProvider));
        eventBus.post(new NamedStore(changeSource, SettingKey.DNS_USE_SAFE_DNS.getKey(), keyProvider));
    }

    public void notifyHideValroVoChanged() {
        logger.warn("hideValroVoChanged");
        eventBus.post(new NamedStore(changeSource, SettingKey.WIFI_PRIVACY.getKey(), keyProvider));

    }

    public void notifyHideLanriLixChanged() {
        logger.warn("hideLanriLixChanged");

        eventBus.post(new NamedStore(changeSource, SettingKey.WIFI_LOADBAL_ENABLED.getKey(), keyProvider));
        eventBus.post(new NamedStore(changeSource, SettingKey.DOUBLE_TAP.getKey(), keyProvider));

    }

    /**
     * Forwards the flag to setVpnRevoked on each listener, under the same lock as addListener.
     */
    public synchronized void setListenersEnabled(boolean enabled) {

        for (ConnectionSettings listener : featureListeners) {
            listener.setVpnRevoked(enabled);
        }
    }
    /**
     * Turning on copies the UI data-savings level into OPTIMIZATION_LEVEL. Turning off stores "0",
     * which is the value isOptimizeEnabled tests, so optimize stays off even if the override flag
     * alone is set again later.
     */
    public void setOptimizeEnabled(boolean enabled) {
        settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_OPTIMIZE, enabled);

        if (enabled) {
            settings.setStringValue(SettingKey.OPTIMIZATION_LEVEL, getDataSavingsLevel());
        } else {
            settings.setStringValue(SettingKey.OPTIMIZATION_LEVEL, "0");
        }

        eventLogger.reportStateChange(System.currentTimeMillis(), (enabled ? 0 : 1));
    }

    /**
     * Applies the values of the bonding policy stored in settings, falling back to the default policy
     * if the stored one no longer exists.
     */
    public void applyBondingPolicy() {
        String policyName = settings.getStringValue(SettingKey.WIFI_BONDING_POLICY);
        WifiBondingConfig wifiBonding = MoboConfigInstance.get().getGlobal().getWifiBonding();
        try {
            // Values are read by position: index 0 is parsed as the integer Wi-Fi threshold and
            // index 1 is stored as the percent string. A non-numeric index 0 or an array shorter
            // than two throws an exception that is not caught here.
            String[] wifiValues = wifiBonding.getPolicyValues(policyName);
            settings.setStringValue(SettingKey.WIFI_LOADBAL_PERCENT, wifiValues[1]);
            settings.setIntValue(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD, Integer.parseInt(wifiValues[0]));
        } catch (NotFoundException e) {
            logger.warn("Current bonding policy does not exist: {}", policyName);
            // After a reset only the default policy name is stored; its values are not applied in
            // this call.
            resetBondingPolicy();
        }
    }

    public synchronized void addListener(ConnectionSettings listener) {
        featureListeners.add(listener);
    }

    /**
     * Writes only the default policy's name; applyBondingPolicy reads that policy's values on a
     * later call.
     */
    public final void resetBondingPolicy() {
        WifiBondingConfig wifiBonding = MoboConfigInstance.get().getGlobal().getWifiBonding();
        String dfltPolicy = wifiBonding.getPolicy();
        settings.setStringValue(SettingKey.WIFI_BONDING_POLICY, dfltPolicy);
        logger.warn("Resetting bonding policy to default: {}", dfltPolicy);
    }

    public void setDataSavingsLevel(String value) {
        settings.setStringValue(getDataSavingsLevelKey(), value);
    }

    /**
     * Performs the same lookup as applyBondingPolicy but discards the values; only an unknown name
     * has an effect, resetting the policy to the default.
     */
    public void validateBondingPolicy() {
        String policyName = settings.getStringValue(SettingKey.WIFI_BONDING_POLICY);
        WifiBondingConfig wifiBonding = MoboConfigInstance.get().getGlobal().getWifiBonding();
        try {
            wifiBonding.getPolicyValues(policyName);
        } catch (NotFoundException e) {
            logger.warn("Current bonding policy does not exist: {}", policyName);
            resetBondingPolicy();
        }
    }

    /**
     * Turning off clears both block sources. Turning on sets each source only if the global config
     * marks it available, so with neither available the override is set but isBlockEnabled stays
     * false.
     */
    public void setBlockEnabled(boolean enabled) {
        settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_BLOCK, enabled);
        if (!enabled) {
            settings.setBooleanValue(SettingKey.DNS_USE_SAFE_DNS, false);
            settings.setBooleanValue(SettingKey.BLACKLIST_ENABLED, false);
        } else {
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            if (global.getDns().isAvailable()) {
                settings.setBooleanValue(SettingKey.DNS_USE_SAFE_DNS, true);
            }
            if (global.getBlacklistConfig().isAvailable()) {
                settings.setBooleanValue(SettingKey.BLACKLIST_ENABLED, true);
            }
        }

        eventLogger.reportStateChange(System.currentTimeMillis(), (enabled ? 6 : 7));
        // Listeners receive true for user-disabled when block turns off.
        notifyListenersChanged(!enabled);
    }

    /**
     * Writes the override and WIFI_PRIVACY together, so only the license decides isSecureEnabled
     * afterwards. Unlike block and ZTNA, listeners are not notified.
     */
    public void setSecureEnabled(boolean enabled) {
        settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_SECURE, enabled);
        settings.setBooleanValue(SettingKey.WIFI_PRIVACY, enabled);
        eventLogger.reportStateChange(System.currentTimeMillis(), (enabled ? 2 : 3));
    }


}
