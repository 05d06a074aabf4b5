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
 * Singleton scope applies to the binding; this factory calls the module method on each get.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StatusManagerFactory implements Factory<VpnPermissionApi> {
  public final AppModule module;

  public final Provider<FeatureManager> protectionSettingsProvider;

  public final Provider<ValidationListener> blockDepsProvider;

  public final Provider<VpnController> ztnaDepsProvider;

  public final Provider<AbstractConnectionManager> authProvider;

  public final Provider<ReportSink> encryptDepsProvider;

  public final Provider<SettingsStore2> contextProvider;

  public final Provider<ConfigUpdateNotifierAPI> configNotifierProvider;

  public final Provider<DeviceInfo> storeProvider;

  public final Provider<ServiceTag> configProvider;

  public final Provider<DnsResolver> settingsProvider;

  public final Provider<ConfigSource> connectivityProvider;

  public final Provider<VpnBase> notificationProvider;

  public final Provider<IpCaptureRuleRegistry> stateProvider;

  public StatusManagerFactory(AppModule module,
      Provider<FeatureManager> protectionSettingsProvider,
      Provider<ValidationListener> blockDepsProvider, Provider<VpnController> ztnaDepsProvider,
      Provider<AbstractConnectionManager> authProvider, Provider<ReportSink> encryptDepsProvider,
      Provider<SettingsStore2> contextProvider,
      Provider<ConfigUpdateNotifierAPI> configNotifierProvider,
      Provider<DeviceInfo> storeProvider, Provider<ServiceTag> configProvider,
      Provider<DnsResolver> settingsProvider, Provider<ConfigSource> connectivityProvider,
      Provider<VpnBase> notificationProvider, Provider<IpCaptureRuleRegistry> stateProvider) {
    this.module = module;
    this.protectionSettingsProvider = protectionSettingsProvider;
    this.blockDepsProvider = blockDepsProvider;
    this.ztnaDepsProvider = ztnaDepsProvider;
    this.authProvider = authProvider;
    this.encryptDepsProvider = encryptDepsProvider;
    this.contextProvider = contextProvider;
    this.configNotifierProvider = configNotifierProvider;
    this.storeProvider = storeProvider;
    this.configProvider = configProvider;
    this.settingsProvider = settingsProvider;
    this.connectivityProvider = connectivityProvider;
    this.notificationProvider = notificationProvider;
    this.stateProvider = stateProvider;
  }

  @Override
  public VpnPermissionApi get() {
    // Every provider is resolved on each call, so unscoped dependencies are created anew each
    // time.
    return provideStatusApi(module, protectionSettingsProvider.get(), blockDepsProvider.get(), ztnaDepsProvider.get(), authProvider.get(), encryptDepsProvider.get(), contextProvider.get(), configNotifierProvider.get(), storeProvider.get(), configProvider.get(), settingsProvider.get(), connectivityProvider.get(), notificationProvider.get(), stateProvider.get());
  }

  // Static entry point matching the constructor; it only wraps the providers and resolves nothing.
  public static StatusManagerFactory create(AppModule module,
      Provider<FeatureManager> protectionSettingsProvider,
      Provider<ValidationListener> blockDepsProvider, Provider<VpnController> ztnaDepsProvider,
      Provider<AbstractConnectionManager> authProvider, Provider<ReportSink> encryptDepsProvider,
      Provider<SettingsStore2> contextProvider,
      Provider<ConfigUpdateNotifierAPI> configNotifierProvider,
      Provider<DeviceInfo> storeProvider, Provider<ServiceTag> configProvider,
      Provider<DnsResolver> settingsProvider, Provider<ConfigSource> connectivityProvider,
      Provider<VpnBase> notificationProvider, Provider<IpCaptureRuleRegistry> stateProvider) {
    return new StatusManagerFactory(module, protectionSettingsProvider, blockDepsProvider, ztnaDepsProvider, authProvider, encryptDepsProvider, contextProvider, configNotifierProvider, storeProvider, configProvider, settingsProvider, connectivityProvider, notificationProvider, stateProvider);
  }

  public static VpnPermissionApi provideStatusApi(AppModule instance,
      FeatureManager protectionSettings, ValidationListener blockDeps, VpnController ztnaDeps,
      AbstractConnectionManager auth, ReportSink encryptDeps, SettingsStore2 context,
      ConfigUpdateNotifierAPI configNotifier, DeviceInfo store, ServiceTag config,
      DnsResolver settings, ConfigSource connectivity, VpnBase notification,
      IpCaptureRuleRegistry state) {
    // A null return from the module fails immediately with a NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideVpnPermissionApi(protectionSettings, blockDeps, ztnaDeps, auth, encryptDeps, context, configNotifier, store, config, settings, connectivity, notification, state));
  }
}
