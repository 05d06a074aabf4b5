/*
 * Fills ten injected fields of a SendSupportRequestActivity from providers kept since
 * construction. injectMembers pulls one value from each provider in a fixed order. It passes each
 * value to a matching static setter that assigns a public field directly.
 */
package app.support;

import com.velledex.cacheengine.app.misc.SendSupportRequestActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.CacheManager;
import app.api.ProblemReportHost;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.net.connection.UidResolver;
import app.codec.JsonParser;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.ProtectionService;

@DaggerGenerated
@QualifierMetadata
public final class SendSupportRequestActivityMembersInjector implements MembersInjector<SendSupportRequestActivity> {
  /**
   * Order matters on failure: a provider that throws leaves every later field, down to
   * domainBlacklistDataSourceFactory, unassigned.
   */
  @Override
  public void injectMembers(SendSupportRequestActivity instance) {
    // Each get() runs on every injection; whether the same instance comes back is decided by the
    // binding behind the provider.
    injectServiceManager(instance, serviceManagerProvider.get());
    injectProcReader(instance, procReaderProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectProblemReporterSubmitter(instance, problemReporterSubmitterProvider.get());
    injectCacheUsage(instance, cacheUsageProvider.get());
    injectJsonParser(instance, jsonParserProvider.get());
    injectPrHelper(instance, prHelperProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
    // Last assignment; once it returns, all ten fields are set.
    injectDomainBlacklistDataSourceFactory(instance, domainBlacklistDataSourceFactoryProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.serviceManager")
  public static void injectServiceManager(SendSupportRequestActivity instance,
      ProtectionService serviceManager) {
    // Assigned across packages, so the target field must be public; no null check is made.
    instance.serviceManager = serviceManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.procReader")
  public static void injectProcReader(SendSupportRequestActivity instance, UidResolver procReader) {
    // Takes a UidResolver under the name procReader, the same pairing used in
    // DebugActivityMembersInjector.
    instance.procReader = procReader;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.objectStoreManager")
  public static void injectObjectStoreManager(SendSupportRequestActivity instance,
      StoreManager objectStoreManager) {
    // StoreManager is the type ProblemReportSharer passes on to ProblemReports.createErrorZip.
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.problemReporterSubmitter")
  public static void injectProblemReporterSubmitter(SendSupportRequestActivity instance,
      ProblemReporterSubmitter problemReporterSubmitter) {
    // Assigns a ProblemReporterSubmitter, the same type injected into HelpActivity.
    instance.problemReporterSubmitter = problemReporterSubmitter;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.cacheUsage")
  public static void injectCacheUsage(SendSupportRequestActivity instance, CacheManager cacheUsage) {
    // cacheUsage holds a CacheManager, as in the debug injector.
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.jsonParser")
  public static void injectJsonParser(SendSupportRequestActivity instance, JsonParser jsonParser) {
    instance.jsonParser = jsonParser;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.prHelper")
  public static void injectPrHelper(SendSupportRequestActivity instance, ProblemReportHost prHelper) {
    // prHelper holds the same ProblemReportHost type that HelpActivity receives as
    // problemReportHelper.
    instance.prHelper = prHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(SendSupportRequestActivity instance,
      SettingsStore2 moboSharedPrefs) {
    // The same SettingsStore2 type that ProblemReportSharer takes as settingsStore.
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(SendSupportRequestActivity instance,
      DaoRegistry dataUsageDataSourceFactory) {
    // Takes a DaoRegistry under this name, matching DebugActivity's field of the same name.
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SendSupportRequestActivity.domainBlacklistDataSourceFactory")
  public static void injectDomainBlacklistDataSourceFactory(SendSupportRequestActivity instance,
      SettingsDaoProvider domainBlacklistDataSourceFactory) {
    // Takes a SettingsDaoProvider; like every setter here, it overwrites any value the field
    // already had.
    instance.domainBlacklistDataSourceFactory = domainBlacklistDataSourceFactory;
  }

  /**
   * Ten providers, one per field, all final and assigned once in the constructor.
   */
  private final Provider<ProtectionService> serviceManagerProvider;

  private final Provider<UidResolver> procReaderProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  private final Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider;

  private final Provider<CacheManager> cacheUsageProvider;

  private final Provider<JsonParser> jsonParserProvider;

  private final Provider<ProblemReportHost> prHelperProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  private final Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider;

  /**
   * Keeps every provider without resolving it, so building the injector creates none of the
   * activity's dependencies.
   */
  public SendSupportRequestActivityMembersInjector(
      Provider<ProtectionService> serviceManagerProvider,
      Provider<UidResolver> procReaderProvider, Provider<StoreManager> objectStoreManagerProvider,
      Provider<ProblemReporterSubmitter> problemReporterSubmitterProvider,
      Provider<CacheManager> cacheUsageProvider, Provider<JsonParser> jsonParserProvider,
      Provider<ProblemReportHost> prHelperProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
      Provider<SettingsDaoProvider> domainBlacklistDataSourceFactoryProvider) {
      super();
      this.serviceManagerProvider = serviceManagerProvider;
    this.procReaderProvider = procReaderProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.problemReporterSubmitterProvider = problemReporterSubmitterProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.jsonParserProvider = jsonParserProvider;
    this.prHelperProvider = prHelperProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
    this.domainBlacklistDataSourceFactoryProvider = domainBlacklistDataSourceFactoryProvider;
  }
}
