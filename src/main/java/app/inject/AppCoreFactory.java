/*
 * Builds a VpnController on demand by taking one value from each injected provider and passing
 * them, together with the AppModule instance, to the module's provideVpnController method. The
 * constructor and create() only store the providers, so nothing is built until get() runs. get()
 * resolves every provider and forwards the values to the static provideAppCore, which can also be
 * called directly with values already in hand and rejects a null result. The factory keeps no
 * mutable state of its own. VpnController is also one of the nine inputs CompressionServiceFactory
 * takes.
 */
package app.inject;

import android.content.Context;

import app.account.lookup.AuthenticatorFactory;
import app.account.lookup.VpnController;
import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.capture.AuthMarker;
import app.dns.resolver.DnsResolverManager;
import app.feature.Feature;
import app.feature.Service2;
import app.feature.validation.ValidationListener;
import app.net.base.ServiceTag;
import app.posture.PostureMonitor;
import app.posture.RootSignals;
import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import agent.console.DnsResolver;
import crash.reporting.ReportSink;
import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;
import net.jalreria.socket.OutsideProtocolManager;

import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.manager.EventBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Factory for the VpnController binding, built by AppModule.provideVpnController from 26
 * dependencies. The scope metadata does not make this factory cache its result.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppCoreFactory implements Factory<VpnController> {
  /**
   * The module whose provideVpnController does the actual construction. It is passed as the
   * explicit receiver to the static provideAppCore, so a different AppModule instance changes what
   * get() builds without touching any provider.
   */
  public final AppModule module;

  /**
   * SettingsStore2 is also an input to ChannelFactory, CompressionServiceFactory,
   * ConfigServiceFactory, ConfigStoreFactory and PolicyFactory in this package. Whether they all
   * receive one instance depends on how the component binds it, not on this factory.
   */
  public final Provider<SettingsStore2> settingsStoreProvider;

  /**
   * Supplies app.feature.Feature, a different type from the app.settings.Feature that keys the
   * HotKeyStyles map, although both have the simple name Feature.
   */
  public final Provider<Feature> featureProvider;

  public final Provider<Service2> serviceProvider;

  public final Provider<EventBus> eventBusProvider;

  public final Provider<VpnBase> vpnBaseProvider;

  public final Provider<ValidationListener> validationListenerProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<ReportSink> reportSinkProvider;

  public final Provider<HostVerifier> hostVerifierProvider;

  /**
   * Android Context, resolved on every get() like the other values; the factory passes it on and
   * does not keep it.
   */
  public final Provider<Context> contextProvider;

  public final Provider<DnsResolverManager> dnsResolverManagerProvider;

  /**
   * Supplies agent.console.DnsResolver, the same type that TimeoutFactory produces from a BlobDao
   * and a timeout.
   */
  public final Provider<DnsResolver> dnsResolverProvider;

  public final Provider<AbstractConnectionManager> connectionManagerProvider;

  public final Provider<CacheUsageInfo> cacheUsageInfoProvider;

  /**
   * RequestExecutor is the type SettingsFactory builds from provideRequestExecutor with no inputs.
   */
  public final Provider<RequestExecutor> requestExecutorProvider;

  public final Provider<ServiceTag> serviceTagProvider;

  /**
   * CryptoHelperAPI is the type CryptoHelperFactory builds from provideCryptoHelperApi with no
   * inputs.
   */
  public final Provider<CryptoHelperAPI> cryptoHelperProvider;

  public final Provider<OutsideProtocolManager> outsideProtocolManagerProvider;

  public final Provider<AuthenticatorFactory> authenticatorFactoryProvider;

  public final Provider<ConfigUpdateNotifierAPI> configUpdateNotifierProvider;

  public final Provider<IpCaptureRuleRegistry> ipCaptureRuleRegistryProvider;

  /**
   * Despite its name this supplies FeatureManager, which has no import and so resolves to a class
   * in app.inject. Its value lands in the preferenceAccessor parameter of provideVpnController.
   */
  public final Provider<FeatureManager> preferenceAccessorProvider;

  public final Provider<ConfigSource> configSourceProvider;

  /**
   * RootSignals arrives here directly and is also the input ChannelFactory uses to build a
   * PostureMonitor. provideVpnController can therefore receive both the raw signals and a monitor
   * built from the same type.
   */
  public final Provider<RootSignals> rootSignalsProvider;

  public final Provider<PostureMonitor> postureMonitorProvider;

  public final Provider<AuthMarker> authMarkerProvider;

  /**
   * Stores references only. No provider is called here, so creating the factory never builds a
   * dependency and cannot fail because building one would.
   */
  public AppCoreFactory(AppModule module, Provider<SettingsStore2> settingsStoreProvider,
      Provider<Feature> featureProvider, Provider<Service2> serviceProvider,
      Provider<EventBus> eventBusProvider, Provider<VpnBase> vpnBaseProvider,
      Provider<ValidationListener> validationListenerProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<ReportSink> reportSinkProvider,
      Provider<HostVerifier> hostVerifierProvider, Provider<Context> contextProvider,
      Provider<DnsResolverManager> dnsResolverManagerProvider,
      Provider<DnsResolver> dnsResolverProvider,
      Provider<AbstractConnectionManager> connectionManagerProvider,
      Provider<CacheUsageInfo> cacheUsageInfoProvider,
      Provider<RequestExecutor> requestExecutorProvider, Provider<ServiceTag> serviceTagProvider,
      Provider<CryptoHelperAPI> cryptoHelperProvider,
      Provider<OutsideProtocolManager> outsideProtocolManagerProvider,
      Provider<AuthenticatorFactory> authenticatorFactoryProvider,
      Provider<ConfigUpdateNotifierAPI> configUpdateNotifierProvider,
      Provider<IpCaptureRuleRegistry> ipCaptureRuleRegistryProvider,
      Provider<FeatureManager> preferenceAccessorProvider,
      Provider<ConfigSource> configSourceProvider, Provider<RootSignals> rootSignalsProvider,
      Provider<PostureMonitor> postureMonitorProvider, Provider<AuthMarker> authMarkerProvider) {
    // No null checks are made. A null provider is accepted here and only shows up as a
    // NullPointerException when get() calls it.
    this.module = module;
    this.settingsStoreProvider = settingsStoreProvider;
    this.featureProvider = featureProvider;
    this.serviceProvider = serviceProvider;
    this.eventBusProvider = eventBusProvider;
    this.vpnBaseProvider = vpnBaseProvider;
    this.validationListenerProvider = validationListenerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.reportSinkProvider = reportSinkProvider;
    this.hostVerifierProvider = hostVerifierProvider;
    this.contextProvider = contextProvider;
    this.dnsResolverManagerProvider = dnsResolverManagerProvider;
    this.dnsResolverProvider = dnsResolverProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.cacheUsageInfoProvider = cacheUsageInfoProvider;
    this.requestExecutorProvider = requestExecutorProvider;
    this.serviceTagProvider = serviceTagProvider;
    this.cryptoHelperProvider = cryptoHelperProvider;
    this.outsideProtocolManagerProvider = outsideProtocolManagerProvider;
    this.authenticatorFactoryProvider = authenticatorFactoryProvider;
    this.configUpdateNotifierProvider = configUpdateNotifierProvider;
    this.ipCaptureRuleRegistryProvider = ipCaptureRuleRegistryProvider;
    this.preferenceAccessorProvider = preferenceAccessorProvider;
    this.configSourceProvider = configSourceProvider;
    this.rootSignalsProvider = rootSignalsProvider;
    this.postureMonitorProvider = postureMonitorProvider;
    this.authMarkerProvider = authMarkerProvider;
  }

  /**
   * Each call runs provideVpnController again. Whether callers share one VpnController depends on
   * that module method or on caching outside this class.
   */
  @Override
  public VpnController get() {
    // All 26 providers are resolved on every get(), in parameter order. A provider that fails here
    // aborts construction before provideVpnController runs.
    return provideAppCore(module, settingsStoreProvider.get(), featureProvider.get(), serviceProvider.get(), eventBusProvider.get(), vpnBaseProvider.get(), validationListenerProvider.get(), deviceInfoProvider.get(), reportSinkProvider.get(), hostVerifierProvider.get(), contextProvider.get(), dnsResolverManagerProvider.get(), dnsResolverProvider.get(), connectionManagerProvider.get(), cacheUsageInfoProvider.get(), requestExecutorProvider.get(), serviceTagProvider.get(), cryptoHelperProvider.get(), outsideProtocolManagerProvider.get(), authenticatorFactoryProvider.get(), configUpdateNotifierProvider.get(), ipCaptureRuleRegistryProvider.get(), preferenceAccessorProvider.get(), configSourceProvider.get(), rootSignalsProvider.get(), postureMonitorProvider.get(), authMarkerProvider.get());
  }

  /**
   * Static entry point used instead of the constructor. It forwards the arguments in the same
   * order and adds no checks or caching.
   */
  public static AppCoreFactory create(AppModule module,
      Provider<SettingsStore2> settingsStoreProvider, Provider<Feature> featureProvider,
      Provider<Service2> serviceProvider, Provider<EventBus> eventBusProvider,
      Provider<VpnBase> vpnBaseProvider,
      Provider<ValidationListener> validationListenerProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<ReportSink> reportSinkProvider,
      Provider<HostVerifier> hostVerifierProvider, Provider<Context> contextProvider,
      Provider<DnsResolverManager> dnsResolverManagerProvider,
      Provider<DnsResolver> dnsResolverProvider,
      Provider<AbstractConnectionManager> connectionManagerProvider,
      Provider<CacheUsageInfo> cacheUsageInfoProvider,
      Provider<RequestExecutor> requestExecutorProvider, Provider<ServiceTag> serviceTagProvider,
      Provider<CryptoHelperAPI> cryptoHelperProvider,
      Provider<OutsideProtocolManager> outsideProtocolManagerProvider,
      Provider<AuthenticatorFactory> authenticatorFactoryProvider,
      Provider<ConfigUpdateNotifierAPI> configUpdateNotifierProvider,
      Provider<IpCaptureRuleRegistry> ipCaptureRuleRegistryProvider,
      Provider<FeatureManager> preferenceAccessorProvider,
      Provider<ConfigSource> configSourceProvider, Provider<RootSignals> rootSignalsProvider,
      Provider<PostureMonitor> postureMonitorProvider, Provider<AuthMarker> authMarkerProvider) {
    // Argument order must line up with the constructor's parameters. Swapping two providers of
    // unrelated types fails to compile, but two providers of the same type would be accepted in
    // swapped positions.
    return new AppCoreFactory(module, settingsStoreProvider, featureProvider, serviceProvider, eventBusProvider, vpnBaseProvider, validationListenerProvider, deviceInfoProvider, reportSinkProvider, hostVerifierProvider, contextProvider, dnsResolverManagerProvider, dnsResolverProvider, connectionManagerProvider, cacheUsageInfoProvider, requestExecutorProvider, serviceTagProvider, cryptoHelperProvider, outsideProtocolManagerProvider, authenticatorFactoryProvider, configUpdateNotifierProvider, ipCaptureRuleRegistryProvider, preferenceAccessorProvider, configSourceProvider, rootSignalsProvider, postureMonitorProvider, authMarkerProvider);
  }

  /**
   * The parameter order here must match provideVpnController exactly. Several neighbours share
   * supertypes only by name, so the compiler catches only mismatched types, not swapped ones of
   * the same type.
   */
  public static VpnController provideAppCore(AppModule instance, SettingsStore2 settingsStore,
      Feature feature, Service2 service, EventBus eventBus, VpnBase vpnBase,
      ValidationListener validationListener, DeviceInfo deviceInfo, ReportSink reportSink,
      HostVerifier hostVerifier, Context context, DnsResolverManager dnsResolverManager,
      DnsResolver dnsResolver, AbstractConnectionManager connectionManager,
      CacheUsageInfo cacheUsageInfo, RequestExecutor requestExecutor, ServiceTag serviceTag,
      CryptoHelperAPI cryptoHelper, OutsideProtocolManager outsideProtocolManager,
      AuthenticatorFactory authenticatorFactory, ConfigUpdateNotifierAPI configUpdateNotifier,
      IpCaptureRuleRegistry ipCaptureRuleRegistry, FeatureManager preferenceAccessor,
      ConfigSource configSource, RootSignals rootSignals, PostureMonitor postureMonitor,
      AuthMarker authMarker) {
    // Throws NullPointerException if provideVpnController returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideVpnController(settingsStore, feature, service, eventBus, vpnBase, validationListener, deviceInfo, reportSink, hostVerifier, context, dnsResolverManager, dnsResolver, connectionManager, cacheUsageInfo, requestExecutor, serviceTag, cryptoHelper, outsideProtocolManager, authenticatorFactory, configUpdateNotifier, ipCaptureRuleRegistry, preferenceAccessor, configSource, rootSignals, postureMonitor, authMarker));
  }
}
