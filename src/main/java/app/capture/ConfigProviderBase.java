package app.capture;

import static app.settings.Asserts.assertWithMessage;

import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.vpn.control.ServiceStateListener;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * All configs live in ConfigType's static fields, so every instance of this class shares the same
 * configs.
 */
public class ConfigProviderBase implements ConfigProvider {
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(
      ConfigProviderBase.class.getName());

  public final ConfigUpdateNotifierAPI notifier;

  /**
   * Both states start GOOD; isInitializing is true if either one is INITIALIZING.
   */
  public AuthState state = AuthState.GOOD, initState = AuthState.GOOD;
  
  public final SettingsStore2 store;
  
  public ConfigProviderBase(String hostReg, ConfigUpdateNotifierAPI notifier,
      IpCaptureRuleRegistry ruleRegistory2, SettingsStore2 store2) {

    new ConcurrentHashMap<>();
    new HashSet<>();
    this.notifier = notifier;
    this.store = store2;
  }

  @Override
  public void setState(AuthState state) {
    this.state = state;
  }

  @Override
  public void notifyConfigChanged() {
    notifier.notifyListenersInsideConfigChanged();
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  /**
   * Never ready in this base class.
   */
  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public boolean isInitializing() {
    return state == AuthState.INITIALIZING || initState == AuthState.INITIALIZING;
  }

  /**
   * Any service event re-runs ConfigType.init. Configs already held are kept, so only types still
   * missing are loaded from disk.
   */
  @Override
  public void onEvent(ServiceStateListener arg0) {
    ConfigType.init(store, notifier);
  }

  public AuthState getState() {
    return state;
  }

  @Override
  public String getSavedName() throws NotFoundException {
    throw new NotFoundException();
  }

  @Override
  public CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException {
    return (CaptureRulesConfig) ConfigType.CAPTURE_RULES.getConfig();
  }

  @Override
  public DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException {
    return (DnsCaptureConfig) ConfigType.DNS_CAPTURE.getConfig();
  }

  @Override
  public OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException {
    return (OpenVpnServersConfig) ConfigType.OPENVPN_SERVERS.getConfig();
  }

  @Override
  public OutsideProtocolConfig getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol requestedType) throws NotFoundException {
    MoboConfigBase config = ConfigType.OUTSIDE_PROTOCOL.getConfig();
    // A held config must be for the requested protocol, or the assertion fails.
    assertWithMessage(config == null || ((OutsideProtocolConfig) config).getProtocol() == requestedType,
        requestedType + " not yet supported");

    return (OutsideProtocolConfig) config;
  }

  @Override
  public boolean isPaused() {
    return false;
  }

  @Override
  public boolean isGood() {
    return getState() == AuthState.GOOD;
  }

  @Override
  public void setConfig(MoboConfigBase configBase) {
    // The type is chosen from the runtime class's simple name, and an unknown class throws
    // IllegalStateException. Setting always saves to disk and notifies listeners.
    ConfigType ct = ConfigType.fromClass(configBase.getClass());
    ct.setConfig(configBase);    
  }
}
