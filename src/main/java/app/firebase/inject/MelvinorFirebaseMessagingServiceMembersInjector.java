/*
 * Sets fields of MelvinorFirebaseMessagingService from injected providers. injectMembers calls
 * get() once on each provider in a fixed order and passes each result to a static setter that
 * assigns one field.
 */
package app.firebase.inject;

import com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.ProblemReportHost;
import app.codec.JsonParser;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.vpn.control.VpnBase;

/**
 * Injects the five members of MelvinorFirebaseMessagingService, each taken from its own Provider.
 */
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MelvinorFirebaseMessagingServiceMembersInjector implements MembersInjector<MelvinorFirebaseMessagingService> {
  // Its VpnBase goes into uiHelper; get() runs again on every injectMembers call, so reuse of one
  // instance depends on the provider's scope.
  private final Provider<VpnBase> uiHelperProvider;

  private final Provider<JsonParser> jsonParserProvider;

  private final Provider<ProblemReportHost> problemReportHelperProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<StoreManager> objectStoreManagerProvider;

  // Only keeps the providers; nothing is fetched until injectMembers runs.
  public MelvinorFirebaseMessagingServiceMembersInjector(Provider<VpnBase> uiHelperProvider,
      Provider<JsonParser> jsonParserProvider,
      Provider<ProblemReportHost> problemReportHelperProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StoreManager> objectStoreManagerProvider) {
    this.uiHelperProvider = uiHelperProvider;
    this.jsonParserProvider = jsonParserProvider;
    this.problemReportHelperProvider = problemReportHelperProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
  }

  // uiHelper is fetched first and objectStoreManager last, which matters only if a provider's
  // get() has side effects. No value is checked for null before it is assigned.
  @Override
  public void injectMembers(MelvinorFirebaseMessagingService instance) {
    injectUiHelper(instance, uiHelperProvider.get());
    injectJsonParser(instance, jsonParserProvider.get());
    injectProblemReportHelper(instance, problemReportHelperProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
  }

  // Public and static, so this one field can be set without an injector instance. The annotation
  // records the target field's qualified name, and that field must be public because the service
  // sits in another package.
  @InjectedFieldSignature("com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService.uiHelper")
  public static void injectUiHelper(MelvinorFirebaseMessagingService instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService.jsonParser")
  public static void injectJsonParser(MelvinorFirebaseMessagingService instance,
      JsonParser jsonParser) {
    // A null from the provider is stored unchanged and replaces any earlier value.
    instance.jsonParser = jsonParser;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService.problemReportHelper")
  public static void injectProblemReportHelper(MelvinorFirebaseMessagingService instance,
      ProblemReportHost problemReportHelper) {
    instance.problemReportHelper = problemReportHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService.moboSharedPrefs")
  public static void injectMoboSharedPrefs(MelvinorFirebaseMessagingService instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService.objectStoreManager")
  public static void injectObjectStoreManager(MelvinorFirebaseMessagingService instance,
      StoreManager objectStoreManager) {
    // The same StoreManager type is injected into ValroVoSettings, where it is held as
    // networkClient.
    instance.objectStoreManager = objectStoreManager;
  }
}
