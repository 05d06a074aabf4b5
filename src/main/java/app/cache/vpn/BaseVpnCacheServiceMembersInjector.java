/*
 * Fills the dependencies of a BaseVpnCacheService by writing straight into its fields. There is
 * one static setter per field, and each takes the target instance and a value and does a single
 * assignment. The instance method injectMembers writes nothing, so a field gets its value here
 * only through a direct call to its setter. No setter reads a field or depends on another setter,
 * so the calls give the same result in any order. The target class lives in another package, so
 * each field named here must stay public or this file no longer compiles.
 */
package app.cache.vpn;

import com.velledex.cacheengine.vpn.BaseVpnCacheService;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.api.ConfigSource;
import app.api.ProblemReportHost;
import app.api.SpeedEstimator;
import app.api.SystemStatsTracker;
import app.api.blacklist.DomainBlacklist;
import agent.console.DnsResolver;
import app.auth2.AgentFeatures;
import app.inject.FeatureManager;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.DcpLauncher;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceCallbacksFactory;
import app.vpn.control.ServiceController;
import app.vpn.control.ServiceFactory;
import app.vpn.control.ServiceMarker;
import app.vpn.control.UpdateController;
import app.vpn.control.VpnBase;
import app.permission.HandlerProvider;
import app.codec.JsonParser;
import app.dns.resolver.DnsResolverManager;
import app.dns.resolver.ResolverFactory;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.cache.engine.ContextSource;
import app.foreground.StartServiceWaiter;
import app.net.connection.AddressResolver;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.net.connection.ProxyController;
import app.net.connection.UidResolver;
import net.jalreria.socket.OutsideProtocolManager;
import app.settings.ConnectionGate;
import app.settings.IpCaptureRuleRegistry;
import app.settings.ScanCallback;
import app.settings.SettingsStore2;
import app.billing2.OutsideProtocolStatusApi;
import app.billing2.VpnPermissionApi;
import app.account.lookup.VpnController;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.status.StatusApi;

/**
 * Holds no state of its own, so nothing needs resetting between targets. No parameter type repeats
 * across its 49 setters, so each type maps to exactly one field of the target.
 */
@DaggerGenerated
@QualifierMetadata
public final class BaseVpnCacheServiceMembersInjector implements MembersInjector<BaseVpnCacheService> {
  /**
   * Returns at once and leaves the instance as it was. A reference field that nothing else assigns
   * is still null after this call.
   */
  @Override
  public void injectMembers(BaseVpnCacheService instance) {
    // No provider is held here; the component calls the static setters below.
  }

  /**
   * The annotation string gives the full name of the field written below. If the field is renamed,
   * this string and the assignment must change together.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.managedConfiguration")
  public static void injectManagedConfiguration(BaseVpnCacheService instance,
      ConfigSource managedConfiguration) {
    // Stores the reference itself, with no null check. Passing null clears the field, and a second
    // call replaces the earlier value.
    instance.managedConfiguration = managedConfiguration;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.moboSharedPrefs")
  public static void injectMoboSharedPrefs(BaseVpnCacheService instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.opcDirecter")
  public static void injectOpcDirecter(BaseVpnCacheService instance,
      OutsideProtocolManager opcDirecter) {
    instance.opcDirecter = opcDirecter;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.pathManager")
  public static void injectPathManager(BaseVpnCacheService instance,
      ConnectionManager pathManager) {
    instance.pathManager = pathManager;
  }

  /**
   * VpnSetupWizardActivity receives the same HandlerProvider type under the field
   * requestPermissionResultHandlerFactory. The two classes differ in field name, not in the type
   * they take.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.permResultHandlerFactory")
  public static void injectPermResultHandlerFactory(BaseVpnCacheService instance,
      HandlerProvider permResultHandlerFactory) {
    instance.permResultHandlerFactory = permResultHandlerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.platformRestrictions")
  public static void injectPlatformRestrictions(BaseVpnCacheService instance,
      PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.prHelper")
  public static void injectPrHelper(BaseVpnCacheService instance,
      ProblemReportHost prHelper) {
    instance.prHelper = prHelper;
  }

  /**
   * ProblemReportHost, set just above through prHelper, and ProblemReporterSubmitter are different
   * types, each kept in its own field. Passing one where the other is expected fails at compile
   * time.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.problemReporterSubmitter")
  public static void injectProblemReporterSubmitter(BaseVpnCacheService instance,
      ProblemReporterSubmitter problemReporterSubmitter) {
    instance.problemReporterSubmitter = problemReporterSubmitter;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.procReader")
  public static void injectProcReader(BaseVpnCacheService instance,
      UidResolver procReader) {
    instance.procReader = procReader;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.protectionStatus")
  public static void injectProtectionStatus(BaseVpnCacheService instance,
      VpnPermissionApi protectionStatus) {
    instance.protectionStatus = protectionStatus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.proxyPlatform")
  public static void injectProxyPlatform(BaseVpnCacheService instance,
      ProxyController proxyPlatform) {
    instance.proxyPlatform = proxyPlatform;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.proxyServiceManager")
  public static void injectProxyServiceManager(BaseVpnCacheService instance,
      ServiceController proxyServiceManager) {
    instance.proxyServiceManager = proxyServiceManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.resolverFactory")
  public static void injectResolverFactory(BaseVpnCacheService instance,
      ResolverFactory resolverFactory) {
    instance.resolverFactory = resolverFactory;
  }

  /**
   * Stores the ServiceCallbacksFactory only, so no callbacks are built when this runs.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.responseEventHandlerFactory")
  public static void injectResponseEventHandlerFactory(BaseVpnCacheService instance,
      ServiceCallbacksFactory responseEventHandlerFactory) {
    instance.responseEventHandlerFactory = responseEventHandlerFactory;
  }

  /**
   * This setter sits out of name order among its neighbours. The setters are not sorted as a
   * whole, so find one by searching for its field name rather than by position.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.ipCaptureRuleRegistry")
  public static void injectIpCaptureRuleRegistry(BaseVpnCacheService instance,
      IpCaptureRuleRegistry ipCaptureRuleRegistry) {
    instance.ipCaptureRuleRegistry = ipCaptureRuleRegistry;
  }

  /**
   * VpnSetupWizardActivityMembersInjector has a setter with the same name and ProtectionService
   * type. Each writes a field of its own target class, so calling one never changes the other.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.serviceManagerState")
  public static void injectServiceManagerState(BaseVpnCacheService instance,
      ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.ssidPrefs")
  public static void injectSsidPrefs(BaseVpnCacheService instance,
      AgentSettings ssidPrefs) {
    instance.ssidPrefs = ssidPrefs;
  }

  /**
   * Only assigns the StartServiceWaiter. The setter itself neither waits nor locks anything.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.startServiceWaitLock")
  public static void injectStartServiceWaitLock(BaseVpnCacheService instance,
      StartServiceWaiter startServiceWaitLock) {
    instance.startServiceWaitLock = startServiceWaitLock;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.statHandler")
  public static void injectStatHandler(BaseVpnCacheService instance,
      CacheStatusStore statHandler) {
    instance.statHandler = statHandler;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.telephonyManager")
  public static void injectTelephonyManager(BaseVpnCacheService instance,
      CacheUsageInfo telephonyManager) {
    instance.telephonyManager = telephonyManager;
  }

  /**
   * Same name and VpnBase parameter as the wizard injector's uiHelper setter. Each call touches
   * only the instance passed in.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.uiHelper")
  public static void injectUiHelper(BaseVpnCacheService instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.uiStatus")
  public static void injectUiStatus(BaseVpnCacheService instance, StatusApi uiStatus) {
    instance.uiStatus = uiStatus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.ztnaStatus")
  public static void injectZtnaStatus(BaseVpnCacheService instance,
      OutsideProtocolStatusApi ztnaStatus) {
    instance.ztnaStatus = ztnaStatus;
  }

  /**
   * From here the setters run in alphabetical order of field name, from activationHandler to
   * mITMState.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.activationHandler")
  public static void injectActivationHandler(BaseVpnCacheService instance,
      ServiceMarker activationHandler) {
    instance.activationHandler = activationHandler;
  }

  /**
   * Takes VpnController, the same type the wizard injector's authManager setter takes.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.authManager")
  public static void injectAuthManager(BaseVpnCacheService instance,
      VpnController authManager) {
    instance.authManager = authManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.authenticationPreference")
  public static void injectAuthenticationPreference(BaseVpnCacheService instance,
      AgentFeatures authenticationPreference) {
    instance.authenticationPreference = authenticationPreference;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.bitrateManager")
  public static void injectBitrateManager(BaseVpnCacheService instance,
      SystemStatsTracker bitrateManager) {
    instance.bitrateManager = bitrateManager;
  }

  /**
   * Only stores the ServiceFactory. Nothing is created or registered at this point.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.broadcastReceiverFactory")
  public static void injectBroadcastReceiverFactory(BaseVpnCacheService instance,
      ServiceFactory broadcastReceiverFactory) {
    instance.broadcastReceiverFactory = broadcastReceiverFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.cacheEngineContext")
  public static void injectCacheEngineContext(BaseVpnCacheService instance,
      ConnectionInfoManager cacheEngineContext) {
    instance.cacheEngineContext = cacheEngineContext;
  }

  /**
   * DeviceInfo also reaches the wizard activity through a clientContext setter of the same shape,
   * so a change to that type touches both injectors.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.clientContext")
  public static void injectClientContext(BaseVpnCacheService instance,
      DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.clientController")
  public static void injectClientController(BaseVpnCacheService instance,
      UpdateController clientController) {
    instance.clientController = clientController;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.configUpdateNotifier")
  public static void injectConfigUpdateNotifier(BaseVpnCacheService instance,
      ConfigUpdateNotifierAPI configUpdateNotifier) {
    instance.configUpdateNotifier = configUpdateNotifier;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.connectionClassManager")
  public static void injectConnectionClassManager(BaseVpnCacheService instance,
      SpeedEstimator connectionClassManager) {
    instance.connectionClassManager = connectionClassManager;
  }

  /**
   * This differs from pathManager, which takes ConnectionManager from app.net.connection, while
   * this one takes AbstractConnectionManager from app.cache.file. The two setters are not
   * interchangeable even though both type names end in ConnectionManager.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.connectionDetailsManager")
  public static void injectConnectionDetailsManager(BaseVpnCacheService instance,
      AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  /**
   * The CryptoHelperAPI reference is stored as passed. No key or other state is read here.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.cryptoHelper")
  public static void injectCryptoHelper(BaseVpnCacheService instance,
      CryptoHelperAPI cryptoHelper) {
    instance.cryptoHelper = cryptoHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.dataUsageFactory")
  public static void injectDataUsageFactory(BaseVpnCacheService instance,
      DaoRegistry dataUsageFactory) {
    instance.dataUsageFactory = dataUsageFactory;
  }

  /**
   * The four dcp-prefixed setters take four unrelated types. A shared name prefix does not mean a
   * shared type.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.dcpLauncher")
  public static void injectDcpLauncher(BaseVpnCacheService instance,
      DcpLauncher dcpLauncher) {
    instance.dcpLauncher = dcpLauncher;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.dcpManager")
  public static void injectDcpManager(BaseVpnCacheService instance,
      DataCompressionProxyManager dcpManager) {
    instance.dcpManager = dcpManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.dcpNotificationState")
  public static void injectDcpNotificationState(BaseVpnCacheService instance,
      DcpCallbacks dcpNotificationState) {
    instance.dcpNotificationState = dcpNotificationState;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.dcpTestResults")
  public static void injectDcpTestResults(BaseVpnCacheService instance,
      AddressResolver dcpTestResults) {
    instance.dcpTestResults = dcpTestResults;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.dnsResolverManager")
  public static void injectDnsResolverManager(BaseVpnCacheService instance,
      DnsResolverManager dnsResolverManager) {
    instance.dnsResolverManager = dnsResolverManager;
  }

  /**
   * Takes DnsResolver from agent.console, while the setter just above takes DnsResolverManager
   * from app.dns.resolver. Mixing them up fails at compile time rather than at run time.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.dnsStatisticsManager")
  public static void injectDnsStatisticsManager(BaseVpnCacheService instance,
      DnsResolver dnsStatisticsManager) {
    instance.dnsStatisticsManager = dnsStatisticsManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.domainBlacklist")
  public static void injectDomainBlacklist(BaseVpnCacheService instance,
      DomainBlacklist domainBlacklist) {
    instance.domainBlacklist = domainBlacklist;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.effectiveOptimizationLevel")
  public static void injectEffectiveOptimizationLevel(BaseVpnCacheService instance,
      ConnectionGate effectiveOptimizationLevel) {
    instance.effectiveOptimizationLevel = effectiveOptimizationLevel;
  }

  /**
   * This EventBus is the com.velledex.manager type, the same one the wizard injector imports for
   * its own eventBus field.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.eventBus")
  public static void injectEventBus(BaseVpnCacheService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * FeatureManager, and JsonParser just below, are also injected under the same field names on the
   * wizard activity. A change to either type touches both injectors.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.featureManager")
  public static void injectFeatureManager(BaseVpnCacheService instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.gpsLocation")
  public static void injectGpsLocation(BaseVpnCacheService instance,
      ScanCallback gpsLocation) {
    instance.gpsLocation = gpsLocation;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.jsonParser")
  public static void injectJsonParser(BaseVpnCacheService instance,
      JsonParser jsonParser) {
    instance.jsonParser = jsonParser;
  }

  /**
   * The method name's casing differs from the field name mITMState. The annotation string and the
   * assignment must use the field's exact spelling, while the method name is free.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.BaseVpnCacheService.mITMState")
  public static void injectMitmState(BaseVpnCacheService instance,
      ContextSource mITMState) {
    // Last setter. A field added to the target needs its own setter of this shape, with its own
    // annotation string, before it can be set through this class.
    instance.mITMState = mITMState;
  }
}
