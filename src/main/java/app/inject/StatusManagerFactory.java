/*
 * Dagger factory that builds the VpnPermissionApi binding. It holds the app module and thirteen
 * providers. On each get() it pulls one instance from every provider and hands them all to the
 * module's provideVpnPermissionApi. The result is checked for null before it is returned. The
 * singleton scope is recorded only as metadata; get() itself keeps no instance and calls the
 * module again each time.
 */
package app.inject;

import com.velledex.common.config.ConfigUpdateNotifierAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.account.lookup.VpnController;
import app.api.ConfigSource;
import app.billing.product.DeviceInfo;
import app.billing2.VpnPermissionApi;
import app.cache.file.AbstractConnectionManager;
import crash.reporting.ReportSink;
import app.feature.validation.ValidationListener;
import app.net.base.ServiceTag;
import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import agent.console.DnsResolver;

import javax.inject.Provider;

/**
 * The scope and qualifier annotations are metadata for Dagger. The suppressed warnings cover the
 * raw and unchecked provider types.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StatusManagerFactory implements Factory<VpnPermissionApi> {
  // Module whose provides method does the actual construction.
  public final AppModule module;

  public final Provider<FeatureManager> featureManagerProvider;

  public final Provider<ValidationListener> validationListenerProvider;

  public final Provider<VpnController> vpnControllerProvider;

  public final Provider<AbstractConnectionManager> abstractConnectionManagerProvider;

  public final Provider<ReportSink> reportSinkProvider;

  public final Provider<SettingsStore2> settingsStore2Provider;

  public final Provider<ConfigUpdateNotifierAPI> configUpdateNotifierAPIProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<ServiceTag> serviceTagProvider;

  public final Provider<DnsResolver> dnsResolverProvider;

  public final Provider<ConfigSource> configSourceProvider;

  public final Provider<VpnBase> vpnBaseProvider;

  public final Provider<IpCaptureRuleRegistry> ipCaptureRuleRegistryProvider;

  public StatusManagerFactory(AppModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ValidationListener> validationListenerProvider, Provider<VpnController> vpnControllerProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider, Provider<ReportSink> reportSinkProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<ConfigUpdateNotifierAPI> configUpdateNotifierAPIProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<ServiceTag> serviceTagProvider,
      Provider<DnsResolver> dnsResolverProvider, Provider<ConfigSource> configSourceProvider,
      Provider<VpnBase> vpnBaseProvider, Provider<IpCaptureRuleRegistry> ipCaptureRuleRegistryProvider) {
    this.module = module;
    this.featureManagerProvider = featureManagerProvider;
    this.validationListenerProvider = validationListenerProvider;
    this.vpnControllerProvider = vpnControllerProvider;
    this.abstractConnectionManagerProvider = abstractConnectionManagerProvider;
    this.reportSinkProvider = reportSinkProvider;
    this.settingsStore2Provider = settingsStore2Provider;
    this.configUpdateNotifierAPIProvider = configUpdateNotifierAPIProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.serviceTagProvider = serviceTagProvider;
    this.dnsResolverProvider = dnsResolverProvider;
    this.configSourceProvider = configSourceProvider;
    this.vpnBaseProvider = vpnBaseProvider;
    this.ipCaptureRuleRegistryProvider = ipCaptureRuleRegistryProvider;
  }

  // Each call resolves every provider once, in constructor order, then delegates. If a provider is
  // unscoped, repeated get() calls can receive new dependency instances.
  @Override
  public VpnPermissionApi get() {
    return provideStatusApi(module, featureManagerProvider.get(), validationListenerProvider.get(), vpnControllerProvider.get(), abstractConnectionManagerProvider.get(), reportSinkProvider.get(), settingsStore2Provider.get(), configUpdateNotifierAPIProvider.get(), deviceInfoProvider.get(), serviceTagProvider.get(), dnsResolverProvider.get(), configSourceProvider.get(), vpnBaseProvider.get(), ipCaptureRuleRegistryProvider.get());
  }

  // Static creator that only stores the arguments. No provider is called until get().
  public static StatusManagerFactory create(AppModule module,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ValidationListener> validationListenerProvider, Provider<VpnController> vpnControllerProvider,
      Provider<AbstractConnectionManager> abstractConnectionManagerProvider, Provider<ReportSink> reportSinkProvider,
      Provider<SettingsStore2> settingsStore2Provider,
      Provider<ConfigUpdateNotifierAPI> configUpdateNotifierAPIProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<ServiceTag> serviceTagProvider,
      Provider<DnsResolver> dnsResolverProvider, Provider<ConfigSource> configSourceProvider,
      Provider<VpnBase> vpnBaseProvider, Provider<IpCaptureRuleRegistry> ipCaptureRuleRegistryProvider) {
    return new StatusManagerFactory(module, featureManagerProvider, validationListenerProvider, vpnControllerProvider, abstractConnectionManagerProvider, reportSinkProvider, settingsStore2Provider, configUpdateNotifierAPIProvider, deviceInfoProvider, serviceTagProvider, dnsResolverProvider, configSourceProvider, vpnBaseProvider, ipCaptureRuleRegistryProvider);
  }

  // The parameter names do not match the dependency types. Only position matters: the arguments
  // are passed to provideVpnPermissionApi in this order, so reordering either list silently mixes
  // up dependencies of the same type.
  public static VpnPermissionApi provideStatusApi(AppModule instance,
      FeatureManager protectionSettings, ValidationListener blockDeps, VpnController ztnaDeps,
      AbstractConnectionManager auth, ReportSink encryptDeps, SettingsStore2 context,
      ConfigUpdateNotifierAPI configNotifier, DeviceInfo store, ServiceTag config,
      DnsResolver settings, ConfigSource connectivity, VpnBase notification,
      IpCaptureRuleRegistry state) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // callers never receive a null VpnPermissionApi.
    return Preconditions.checkNotNullFromProvides(instance.provideVpnPermissionApi(protectionSettings, blockDeps, ztnaDeps, auth, encryptDeps, context, configNotifier, store, config, settings, connectivity, notification, state));
  }
}
