package com.velledex.common.config;

import com.velledex.common.MoboSdkResponse;
import com.velledex.utilities.exceptions.NotFoundException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Interface to which customers use to set configurations for the SDK.
 */
public interface ConfigHelperApi {

  /**
   * The get list names OpenVpnOutsideProtocolConfig, while getConfig accepts any name ending in
   * the outside protocol suffix.
   */
  List<Class<? extends MoboConfigBase>> permittedGetConfigs = Collections.unmodifiableList(
      Arrays.<Class<? extends MoboConfigBase>>asList(
          SSIDSettingsConfig.class,
          OptimizeConfig.class,
          FeatureConfig.class,
          SimRestrictionConfig.class,
          RegistrationConfig.class,
          CaptureRulesConfig.class,
          OpenVpnOutsideProtocolConfig.class,
          OpenVpnServersConfig.class,
          DnsCaptureConfig.class));

  /**
   * This is a mutable anonymous ArrayList, unlike the get list, so code with access can add or
   * remove permitted set configs at run time. It omits OpenVpnServersConfig, even though setConfig
   * dispatches it.
   */
  List<Class<? extends MoboConfigBase>> permittedSetConfigs = new ArrayList<Class<? extends MoboConfigBase>>() {{
      add(SSIDSettingsConfig.class);
      add(OptimizeConfig.class);
      add(FeatureConfig.class);
      add(SimRestrictionConfig.class);
      add(RegistrationConfig.class);
      add(CaptureRulesConfig.class);
      add(OpenVpnOutsideProtocolConfig.class);
      add(DnsCaptureConfig.class);
      add(RegistrationManualConfig.class);
    }
  };

  /**
   * RegistrationConfig is the only async config, because its setter returns before activation
   * completes.
   */
  List<Class<? extends MoboConfigBase>> asyncSetConfigs = Collections.<Class<? extends MoboConfigBase>>singletonList(
      RegistrationConfig.class);

  /**
   * This uses exact class equality, so a subclass of a listed config is not matched.
   */
  static boolean containsClass(final Class<? extends MoboConfigBase> clazz,
                               final List<Class<? extends MoboConfigBase>> configs) {
    for (final Class<? extends MoboConfigBase> c : configs) {
      if (c.equals(clazz)) {
        return true;
      }
    }
    return false;
  }

  static List<Class<? extends MoboConfigBase>> getAsyncSetConfigs() {
    return asyncSetConfigs;
  }

  static Class<? extends MoboConfigBase> getConfigClassFromName(final String className) {
    if (SSIDSettingsConfig.class.getSimpleName().equals(className)) {
      return SSIDSettingsConfig.class;
    } else if (OptimizeConfig.class.getSimpleName().equals(className)) {
      return OptimizeConfig.class;
    } else if (FeatureConfig.class.getSimpleName().equals(className)) {
      return FeatureConfig.class;
    } else if (SimRestrictionConfig.class.getSimpleName().equals(className)) {
      return SimRestrictionConfig.class;
    } else if (RegistrationConfig.class.getSimpleName().equals(className)) {
      return RegistrationConfig.class;
    } else if (RegistrationManualConfig.class.getSimpleName().equals(className)) {
      return RegistrationManualConfig.class;
    } else if (CaptureRulesConfig.class.getSimpleName().equals(className)) {
      return CaptureRulesConfig.class;
    } else if (DnsCaptureConfig.class.getSimpleName().equals(className)) {
      return DnsCaptureConfig.class;
    } else if (className.endsWith(OutsideProtocolConfig.class.getSimpleName())) {
      return OutsideProtocolConfig.class;
    } else if (OpenVpnServersConfig.class.getSimpleName().equals(className)) {
      return OpenVpnServersConfig.class;
    } else {
      throw new IllegalStateException("Invalid config class name=" + className);
    }
  }

  static List<Class<? extends MoboConfigBase>> getPermittedGetConfigs() {
    return permittedGetConfigs;
  }

  static List<Class<? extends MoboConfigBase>> getPermittedSetConfigs() {
    return permittedSetConfigs;
  }

  static boolean isPermittedAsyncConfig(final Class<? extends MoboConfigBase> clazz) {
    return containsClass(clazz, asyncSetConfigs);
  }

  static boolean isPermittedGetConfig(final Class<? extends MoboConfigBase> clazz) {
    return containsClass(clazz, permittedGetConfigs);
  }

  static boolean isPermittedSetConfig(final Class<? extends MoboConfigBase> clazz) {
    return containsClass(clazz, permittedSetConfigs);
  }

  CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException;

  /**
   * Returns the persisted corresponding configuration for the class.
   * The {@link RegistrationConfig} contains a live {@link RegistrationConfig#isRegistered()} state. This allows
   * the user to query the current registration state on each call.
   *
   * @throws UnsupportedOperationException if the config class is not supported.
   * @throws NotFoundException             if the config is not found.
   */
  MoboConfigBase getConfig(final String className) throws NotFoundException;

  DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException;

  /**
   * Returns the current {@link FeatureConfig} settings. Will never return null.
   */
  FeatureConfig getFeatureConfig();

  OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException;

  /**
   * Returns the current @{@link OptimizeConfig} properties set.
   *
   * @return the config will never return null.
   */
  OptimizeConfig getOptimizeConfig();

  OutsideProtocolConfig getOutsideProtocolConfig(final OutsideProtocolConfig.OutsideProtocol proto)
      throws NotFoundException;

  RegistrationConfig getRegistrationConfig();

  /**
   * Returns the current @{@link SSIDSettingsConfig} properties set.
   *
   * @return the config will never return null.
   */
  SSIDSettingsConfig getSSIDSettingsConfig();

  SimRestrictionConfig getSimRestrictionConfig();

  /**
   * Sets the list of capture rules.
   * The effect is similar to {@link #setConfig(MoboConfigBase)} but specialized to CaptureRulesConfig.
   *
   * @param config a nonnull CaptureRulesConfig
   */
  MoboSdkResponse setCaptureRulesConfig(CaptureRulesConfig config);

  MoboSdkResponse setConfig(final MoboConfigBase config);

  /**
   * Set the dns servers for DNS capture.
   */
  MoboSdkResponse setDnsCaptureConfig(DnsCaptureConfig config) throws UnknownHostException;

  MoboSdkResponse setFeatureConfig(final FeatureConfig config);

  /**
   * Set the list of openvpn servers being accepted by the device.
   *
   * @param config openvpn servers.
   */
  MoboSdkResponse setOpenVpnServersConfig(OpenVpnServersConfig config);

  MoboSdkResponse setOptimizeConfig(final OptimizeConfig config);

  /**
   * Sets the protocol to use outside of capture.
   *
   * @param config a nonnull OutsideProtocolConfig
   */
  MoboSdkResponse setOutsideProtocolConfig(OutsideProtocolConfig config);

  /**
   * Starts the registration process in an async manner. The completion of the registration operation can
   * be checked
   * within {@link #getRegistrationConfig()} via {@link RegistrationConfig#isRegistered()}.
   */
  MoboSdkResponse setRegistrationConfig(RegistrationConfig config);

  /**
   * Persists the manual registration settings.
   **/
  MoboSdkResponse setRegistrationManualConfig(RegistrationManualConfig config);

  /**
   * Set the @{@link SSIDSettingsConfig} for the SDK.
   *
   * @param config the SSID settings config to be applied.
   */
  MoboSdkResponse setSSIDSettingsConfig(final SSIDSettingsConfig config);

  MoboSdkResponse setSimRestrictionConfig(final SimRestrictionConfig config);

}
