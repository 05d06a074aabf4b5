/*
 * Routes SDK configuration reads and writes to the component that owns each config: settings-store
 * values for optimize, SSID and registration fields, the feature manager for feature toggles, the
 * account controller for capture rules, DNS capture, VPN servers and outside protocols, and the
 * process-wide config instance for SIM restriction and registration defaults. The name-based
 * getConfig and type-based setConfig pick one typed getter or setter, and most setters validate
 * their config before writing it. Setters report their outcome as an SDK response code;
 * registration with an activation input returns once activation has been requested, and the result
 * is stored later as JSON in the settings store.
 */
package com.velledex.common.config;

import com.velledex.common.MoboSdkResponse;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Preference2;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.account.lookup.VpnController;
import app.cache.store3.ResourceStore;
import app.inject.FeatureManager;
import app.codec.JsonParser;
import app.api.ReportingPreferences;
import app.activation.ActivationManager;
import app.billing2.Labeled;
import app.billing2.LabelItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Provides the implementation for setting and getting of SDK configurations.
 * The SDK delegates work to the internal SDK components depending on the config involved, this class's
 * constructor takes the required dependencies to satisfy those other API.
 */
public class ConfigHelper implements ConfigHelperApi {

  /**
   * Shared logger for validation and persistence failures in the setters and for the registration
   * result.
   */
  private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ConfigHelper.class.getSimpleName());

  /**
   * Settings store that the preference-backed getters read from and the setters write to, singly
   * or through applyBatch.
   */
  public final SettingsStore2 prefs;

  /**
   * Only handed to the activation manager created during registration; no other method here uses
   * it.
   */
  private final ReportingPreferences protectionStatusChangeListener;

  private final FeatureManager featureManager;
  /**
   * Owns capture rules, DNS capture, OpenVPN servers and outside-protocol configs; its
   * capture-enabled flag also serves as the registered state.
   */
  private final VpnController authManager;
  /**
   * May be null; only registration with an activation input rejects a null handler, and it does so
   * before anything is written.
   */
  private final ResourceStore deeplinkHandler;
  /**
   * Serializes the registration result that the activation callback stores.
   */
  public final JsonParser jsonParser;


  /**
   * Keeps the references as given; no argument is checked here.
   */
  public ConfigHelper(
          SettingsStore2 prefs,
          FeatureManager featureManager,
          VpnController authManager,
          ResourceStore deeplinkHandler,
          JsonParser jsonParser,
          ReportingPreferences protectionStatusChangeListener) {
    this.prefs = prefs;
    this.featureManager = featureManager;
    this.authManager = authManager;
    this.deeplinkHandler = deeplinkHandler;
    this.jsonParser = jsonParser;
    this.protectionStatusChangeListener = protectionStatusChangeListener;
  }

  @Override
  public CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException {
    return authManager.getCaptureRulesConfig();
  }

  @Override
  public MoboConfigBase getConfig(final String className) throws NotFoundException {
    final MoboConfigBase moboConfig;

    // Matching is on the exact simple class name, so a fully qualified name or one with different
    // case ends in the exception branch.
    if (SSIDSettingsConfig.class.getSimpleName().equals(className)) {
      moboConfig = getSSIDSettingsConfig();
    } else if (OptimizeConfig.class.getSimpleName().equals(className)) {
      moboConfig = getOptimizeConfig();
    } else if (FeatureConfig.class.getSimpleName().equals(className)) {
      moboConfig = getFeatureConfig();
    } else if (SimRestrictionConfig.class.getSimpleName().equals(className)) {
      moboConfig = getSimRestrictionConfig();
    } else if (RegistrationConfig.class.getSimpleName().equals(className)) {
      moboConfig = getRegistrationConfig();
    } else if (CaptureRulesConfig.class.getSimpleName().equals(className)) {
      moboConfig = getCaptureRulesConfig();
    } else if (DnsCaptureConfig.class.getSimpleName().equals(className)) {
      moboConfig = getDnsCaptureConfig();
    } else if (className.endsWith(OutsideProtocolConfig.class.getSimpleName())) {
      final OutsideProtocolConfig.OutsideProtocol proto = OutsideProtocolConfig.OutsideProtocol.lookupByClass(className);
      moboConfig = getOutsideProtocolConfig(proto);
    } else if (OpenVpnServersConfig.class.getSimpleName().equals(className)) {
      moboConfig = getOpenVpnServersConfig();
    } else {
      // Unknown names throw rather than fall through to the return.
      throw new UnsupportedOperationException(
              "API does not support this config, please see the SDK guide for supported config classes");
    }

    return moboConfig;
  }

  @Override
  public DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException {
    return authManager.getDnsCaptureConfig();
  }

  @Override
  public FeatureConfig getFeatureConfig() {
    // Reads each flag through static FeatureManager helpers on the settings store, whereas
    // setFeatureConfig writes through the injected featureManager instance.
    return new FeatureConfig(
        FeatureManager.isSecureEnabled(prefs),
        FeatureManager.isOptimizeEnabled(prefs),
        FeatureManager.isBondEnabled(prefs),
        FeatureManager.isBlockEnabled(prefs),
        FeatureManager.isZtnaEnabled(prefs));
  }

  @Override
  public OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException {
    return authManager.getOpenVpnServersConfig();
  }

  @Override
  public OptimizeConfig getOptimizeConfig() {
    // Builds a new snapshot from the same five keys that setOptimizeConfig writes in one batch.
    return new OptimizeConfig(
        prefs.getStringValue(SettingKey.OPTIMIZATION_LEVEL),
        prefs.getBooleanValue(SettingKey.OPTIMIZATION_ROAMING_ONLY),
        prefs.getBooleanValue(SettingKey.WIFI_CACHING),
        prefs.getBooleanValue(SettingKey.ALLOW_WIFI_COMPRESSION),
        prefs.getBooleanValue(SettingKey.THROTTLING_WIFI_VIDEO));
  }

  @Override
  public OutsideProtocolConfig getOutsideProtocolConfig(final OutsideProtocolConfig.OutsideProtocol proto)
          throws NotFoundException {
    return authManager.getOutsideProtocolConfig(proto);
  }

  @Override
  public RegistrationConfig getRegistrationConfig() {
    // The registration config from the global instance is updated in place and that same object is
    // returned, so other holders of it see these values.
    final RegistrationConfig config = MoboConfigInstance.get().getGlobal().getRegistrationConfig();
    final String activationInput = prefs.getStringValue(SettingKey.SDK_ACTIVATION_INPUT);
    final String activationType = prefs.getStringValue(SettingKey.SDK_ACTIVATION_TYPE);
    final String deviceId = prefs.getStringValue(SettingKey.SPS_DEVICEID);
    final String protNetId = prefs.getStringValue(SettingKey.PROTECTED_NETWORK_ID);
    // Registered state is read from the controller's capture-enabled flag on every call, not from
    // stored settings.
    final boolean isRegistered = authManager.isCaptureEnabled();
    config.setActivationInput(activationInput);
    // A missing stored type leaves the field unset; a present one must exactly match an enum
    // constant name, as setRegistrationConfig writes it with name(), or valueOf throws
    // IllegalArgumentException.
    if (activationType != null)
      config.setActivationType(RegistrationConfig.ActivationType.valueOf(activationType));
    config.setDeviceId(deviceId);
    config.setProtectedNetworkId(protNetId);
    config.setRegistered(isRegistered);
    return config;
  }

  @Override
  public SSIDSettingsConfig getSSIDSettingsConfig() {
    final SSIDSettingsConfig ssidSettingsConfig = new SSIDSettingsConfig();
    ssidSettingsConfig.setAutoSecureWhitelist(prefs.getStringSetValue(SettingKey.SSID_AUTO_SECURE_WHITELIST));
    ssidSettingsConfig.setAutoSecureBlacklist(prefs.getStringSetValue(SettingKey.SSID_AUTO_SECURE_BLACKLIST));
    return ssidSettingsConfig;
  }

  @Override
  public SimRestrictionConfig getSimRestrictionConfig() {
    // Returns the global instance's object directly, the one that setSimRestrictionConfig
    // replaces.
    return MoboConfigInstance.get().getGlobal().getSimRestrictionConfig();
  }

  @Override
  public MoboSdkResponse setCaptureRulesConfig(final CaptureRulesConfig config) {
    // Validation runs before the controller is touched, so a rejected config changes nothing; any
    // exception it throws propagates to the caller.
    config.validate();
    authManager.setCaptureRulesConfig(config);
    return MoboSdkResponse.SUCCESS;
  }

  @Override
  public MoboSdkResponse setConfig(final MoboConfigBase config) {
    final MoboSdkResponse sdkResponse;
    // The first matching instanceof branch wins, and a null config fails every test and yields
    // EINVAL. Only IOException becomes a response code; it covers the UnknownHostException from
    // setDnsCaptureConfig, while runtime exceptions from the setters propagate.
    try {
      if (config instanceof SSIDSettingsConfig)
        sdkResponse = setSSIDSettingsConfig((SSIDSettingsConfig) config);
      else if (config instanceof OptimizeConfig)
        sdkResponse = setOptimizeConfig((OptimizeConfig) config);
      else if (config instanceof FeatureConfig)
        sdkResponse = setFeatureConfig((FeatureConfig) config);
      else if (config instanceof SimRestrictionConfig)
        sdkResponse = setSimRestrictionConfig((SimRestrictionConfig) config);
      else if (config instanceof RegistrationConfig)
        sdkResponse = setRegistrationConfig((RegistrationConfig) config);
      else if (config instanceof CaptureRulesConfig)
        sdkResponse = setCaptureRulesConfig((CaptureRulesConfig) config);
      else if (config instanceof DnsCaptureConfig)
        sdkResponse = setDnsCaptureConfig((DnsCaptureConfig) config);
      else if (config instanceof OutsideProtocolConfig)
        sdkResponse = setOutsideProtocolConfig((OutsideProtocolConfig) config);
      else if (config instanceof OpenVpnServersConfig)
        sdkResponse = setOpenVpnServersConfig((OpenVpnServersConfig) config);
      else if (config instanceof RegistrationManualConfig)
        sdkResponse = setRegistrationManualConfig((RegistrationManualConfig) config);
      else
        sdkResponse = MoboSdkResponse.EINVAL;
    } catch (final IOException e1) { // map I/O failures to a response for callers
      return MoboSdkResponse.fromException(e1);
    }

    return sdkResponse;
  }

  @Override
  public MoboSdkResponse setDnsCaptureConfig(final DnsCaptureConfig config) throws UnknownHostException {
    // The declared UnknownHostException can only come from these two calls; setConfig turns it
    // into a response code.
    config.validate();
    authManager.setDnsCaptureConfig(config);
    return MoboSdkResponse.SUCCESS;
  }

  @Override
  public MoboSdkResponse setFeatureConfig(final FeatureConfig config) {
    // Writes go through the featureManager instance; the method has no failure code of its own and
    // returns SUCCESS whenever no exception escapes.
    featureManager.setOptimizeEnabled(config.isOptimizeEnabled());
    featureManager.setSecureEnabled(config.isSecureEnabled());
    featureManager.setBondEnabled(config.isBondEnabled());
    featureManager.setBlockEnabled(config.isBlockEnabled());
    featureManager.setZtnaEnabled(config.isZtnaEnabled());
    return MoboSdkResponse.SUCCESS;
  }

  @Override
  public MoboSdkResponse setOpenVpnServersConfig(final OpenVpnServersConfig config) {
    config.validate();
    authManager.setOpenVpnServersConfig(config);
    return MoboSdkResponse.SUCCESS;
  }

  @Override
  public MoboSdkResponse setOptimizeConfig(final OptimizeConfig config) {
    config.validate();

    // All five values go into one batch so applyBatch reports one outcome; false maps to
    // EUNEXPECTED.
    final Map<SettingKey, Preference2> settings = new HashMap<>();
    settings.put(SettingKey.OPTIMIZATION_LEVEL, new Preference2(config.getLevel()));
    settings.put(SettingKey.OPTIMIZATION_ROAMING_ONLY, new Preference2(config.isRoamingOnly()));
    settings.put(SettingKey.WIFI_CACHING, new Preference2(config.isAllowWifiCaching()));
    settings.put(SettingKey.ALLOW_WIFI_COMPRESSION, new Preference2(config.isAllowWifiCompression()));
    settings.put(SettingKey.THROTTLING_WIFI_VIDEO, new Preference2(config.isAllowWifiThrottling()));
    final boolean result = prefs.applyBatch(settings);
    return result ? MoboSdkResponse.SUCCESS : MoboSdkResponse.EUNEXPECTED;
  }

  @Override
  public MoboSdkResponse setOutsideProtocolConfig(final OutsideProtocolConfig config) {
    config.validate();
    authManager.setOutsideProtocolConfig(config);
    return MoboSdkResponse.SUCCESS;
  }

  @Override
  public MoboSdkResponse setRegistrationConfig(final RegistrationConfig config) {
    config.validate();
    // A null or empty input counts as absent. Input and type must come together: an input with a
    // null type, or a type with empty input, returns EINVAL; both absent is allowed and only the
    // protected network id is updated.
    final boolean hasActivationInput = !StringUtils.isEmpty(config.getActivationInput());
    final boolean hasActivationType = config.getActivationType() != null;
    if (hasActivationInput && !hasActivationType || !hasActivationInput && hasActivationType) {
      LOGGER.error("Registration needs both activation input and type");
      return MoboSdkResponse.EINVAL;
    }
    // For URL activation the input is parsed only to check its syntax; the URL object is
    // discarded.
    if (hasActivationInput && config.getActivationType() == RegistrationConfig.ActivationType.URL) {
      try {
        new URL(config.getActivationInput());
      } catch (MalformedURLException e) {
        LOGGER.error("Registration input URL is not valid");
        return MoboSdkResponse.EINVAL;
      }
    }
    // This check precedes every write, so a missing handler leaves the stored activation values
    // unchanged.
    if (hasActivationInput && deeplinkHandler == null) {
      LOGGER.error("Registration not configured. Null Deeplink Handler");
      return MoboSdkResponse.EUNEXPECTED;
    }
    // Input and type are stored before activation is requested, so getRegistrationConfig returns
    // them from this point on.
    if (hasActivationInput) {
      prefs.setStringValue(SettingKey.SDK_ACTIVATION_INPUT, config.getActivationInput());
      prefs.setStringValue(SettingKey.SDK_ACTIVATION_TYPE, config.getActivationType().name());
    }
    // The protected network id is saved whenever given, even with no activation input.
    if (config.getProtectedNetworkId() != null)
      prefs.setStringValue(SettingKey.PROTECTED_NETWORK_ID, config.getProtectedNetworkId());
    if (hasActivationInput) {
      final Map<String, Labeled> params = new HashMap<>();
      // The activation manager receives the input under the activationLink key.
      params.put("activationLink", new LabelItem(config.getActivationInput()));
      final ActivationManager activationManager = new ActivationManager(
              prefs, authManager, deeplinkHandler, null, protectionStatusChangeListener);
      // SUCCESS is returned without waiting on this callback, so it means only that activation was
      // requested; the callback stores the outcome as a RegistrationConfig JSON under
      // ON_AUTH_CHANGE.
      activationManager.doAuthActivation2(params, false, new SimpleCallbackAPI<Boolean>() {
        @Override
        public void callback(final Boolean success) {
          LOGGER.warn("Registration success={}", success);
          RegistrationConfig result = new RegistrationConfig(success.booleanValue(), null);
          String json = jsonParser.toJson(result);
          prefs.setStringValue(SettingKey.ON_AUTH_CHANGE, json);
        }
      });
    }
    return MoboSdkResponse.SUCCESS;
  }

  @Override
  public MoboSdkResponse setRegistrationManualConfig(final RegistrationManualConfig config) {
    // Unlike the other setters, an IllegalArgumentException from validation is caught here and
    // turned into EINVAL.
    try {
      config.validate();
    } catch (final IllegalArgumentException e) {
      LOGGER.error("Registration config is invalid {}", e.getMessage());
      return MoboSdkResponse.EINVAL;
    }

    // All six credential values are applied in one batch; on failure the config is logged and
    // EUNEXPECTED returned.
    final Map<SettingKey, Preference2> settings = new HashMap<>();
    settings.put(SettingKey.CAS_APIDOMAIN, new Preference2(config.getApiServer()));
    settings.put(SettingKey.SPS_CUSTOMERID, new Preference2(config.getCustomerId()));
    settings.put(SettingKey.SPS_DEVICEID, new Preference2(config.getDeviceId()));
    settings.put(SettingKey.SPS_AUTHNKEYID, new Preference2(config.getKeyId()));
    settings.put(SettingKey.SPS_AUTHNKEY, new Preference2(config.getKey()));
    settings.put(SettingKey.SPS_AUTHNKEYTYPE, new Preference2(config.getKeyType()));
    final boolean result = prefs.applyBatch(settings);
    if (!result)
      LOGGER.error("Error setting RegistrationManualConfig {}", config);
    return result ? MoboSdkResponse.SUCCESS : MoboSdkResponse.EUNEXPECTED;
  }

  @Override
  public MoboSdkResponse setSSIDSettingsConfig(final SSIDSettingsConfig config) {
    config.validate();

    final Map<SettingKey, Preference2> settings = new HashMap<>();
    // Null lists are left out of the batch, so a config carrying only one list keeps the stored
    // value of the other; with both null an empty batch is applied.
    if (config.getAutoSecureWhitelist() != null)
      settings.put(SettingKey.SSID_AUTO_SECURE_WHITELIST, new Preference2(config.getAutoSecureWhitelist()));

    if (config.getAutoSecureBlacklist() != null)
      settings.put(SettingKey.SSID_AUTO_SECURE_BLACKLIST, new Preference2(config.getAutoSecureBlacklist()));
    final boolean result = prefs.applyBatch(settings);
    return result ? MoboSdkResponse.SUCCESS : MoboSdkResponse.EUNEXPECTED;
  }

  @Override
  public MoboSdkResponse setSimRestrictionConfig(final SimRestrictionConfig config) {
    config.validate();
    // Replaces the object on the global instance rather than writing the settings store, so
    // getSimRestrictionConfig reads it back but prefs never hold it.
    MoboConfigInstance.get().getGlobal().setSimRestrictionConfig(config);
    return MoboSdkResponse.SUCCESS;
  }
}
