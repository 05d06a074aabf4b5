package app.capture;

import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.vpn.control.ServiceStateListener;

/**
 * Provides and stores the capture configurations.
 */
public interface ConfigProvider {
    
  void setState(AuthState state);

  void notifyConfigChanged();

  /**
   * DisabledCaptureHandler overrides this to return false.
   */
  boolean isEnabled();

  boolean isReady();

  boolean isInitializing();

  boolean isPaused();

  void onEvent(ServiceStateListener serviceState);

  String getSavedName() throws NotFoundException;

  /**
   * In ConfigProviderBase these getters throw NotFoundException when no config of that type is
   * held.
   */
  CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException;

  DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException;

  OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException;

  OutsideProtocolConfig getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol requestedType) throws NotFoundException;

  boolean isGood();

  void setConfig(MoboConfigBase configBase);
  
}
