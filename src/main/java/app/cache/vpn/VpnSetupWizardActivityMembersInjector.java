/*
 * Fills the fields of a VpnSetupWizardActivity through static setters. Each setter assigns one
 * passed value to one field of the given instance with no check, so null is stored as is and a
 * repeat call overwrites the earlier value. injectMembers leaves the instance untouched, so only
 * direct setter calls set anything here. Nine of the fifteen setters share both field name and
 * parameter type with setters in BaseVpnCacheServiceMembersInjector. Each field written must stay
 * public, because the activity sits in another package.
 */
package app.cache.vpn;

import com.velledex.cacheengine.vpn.VpnSetupWizardActivity;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.ConfigSource;
import app.api.ReportingPreferences;
import agent.console.MmcClient;
import app.inject.FeatureManager;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import auth.provider.DeeplinkHandler;
import app.permission.HandlerProvider;
import app.codec.JsonParser;
import app.settings.SettingsStore2;
import app.account.lookup.VpnController;
import app.billing.core.ProductManagerFactory;
import app.billing.product.ConnectivityListener;
import app.billing.product.DeviceInfo;

/**
 * Stateless, like the other injector. No parameter type repeats among its setters, so each type
 * maps to one field.
 */
@DaggerGenerated
@QualifierMetadata
public final class VpnSetupWizardActivityMembersInjector implements MembersInjector<VpnSetupWizardActivity> {
  /**
   * Does nothing with the activity. Its fields stay as they were until the static setters are
   * called.
   */
  @Override
  public void injectMembers(VpnSetupWizardActivity instance) {
    // No provider is held here; the component calls the static setters below.
  }

  /**
   * The setters here follow field names in alphabetical order, so a new one can be placed by its
   * name.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.authManager")
  public static void injectAuthManager(VpnSetupWizardActivity instance,
      VpnController authManager) {
    instance.authManager = authManager;
  }

  /**
   * Stores the ConnectivityListener only. Nothing is registered or started by this call.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.autoActivationHelper")
  public static void injectAutoActivationHelper(VpnSetupWizardActivity instance,
      ConnectivityListener autoActivationHelper) {
    instance.autoActivationHelper = autoActivationHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.clientContext")
  public static void injectClientContext(VpnSetupWizardActivity instance,
      DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  /**
   * The annotation string and the assignment both use the exact field name, and they must change
   * together if the field is renamed.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.deepLinkHandlerFactory")
  public static void injectDeepLinkHandlerFactory(VpnSetupWizardActivity instance,
      DeeplinkHandler deepLinkHandlerFactory) {
    instance.deepLinkHandlerFactory = deepLinkHandlerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.eventBus")
  public static void injectEventBus(VpnSetupWizardActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.featureManager")
  public static void injectFeatureManager(VpnSetupWizardActivity instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.jsonParser")
  public static void injectJsonParser(VpnSetupWizardActivity instance,
      JsonParser jsonParser) {
    instance.jsonParser = jsonParser;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.managedConfiguration")
  public static void injectManagedConfiguration(VpnSetupWizardActivity instance,
      ConfigSource managedConfiguration) {
    instance.managedConfiguration = managedConfiguration;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.mmcCommunications")
  public static void injectMmcCommunications(VpnSetupWizardActivity instance,
      MmcClient mmcCommunications) {
    instance.mmcCommunications = mmcCommunications;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(VpnSetupWizardActivity instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.productManagerFactory")
  public static void injectProductManagerFactory(VpnSetupWizardActivity instance,
      ProductManagerFactory productManagerFactory) {
    instance.productManagerFactory = productManagerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.protectionStatusChangeListener")
  public static void injectProtectionStatusChangeListener(VpnSetupWizardActivity instance,
      ReportingPreferences protectionStatusChangeListener) {
    instance.protectionStatusChangeListener = protectionStatusChangeListener;
  }

  /**
   * Takes the same HandlerProvider type that the base service receives as
   * permResultHandlerFactory, under a different field name here.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.requestPermissionResultHandlerFactory")
  public static void injectRequestPermissionResultHandlerFactory(VpnSetupWizardActivity instance,
      HandlerProvider requestPermissionResultHandlerFactory) {
    instance.requestPermissionResultHandlerFactory = requestPermissionResultHandlerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.serviceManagerState")
  public static void injectServiceManagerState(VpnSetupWizardActivity instance,
      ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnSetupWizardActivity.uiHelper")
  public static void injectUiHelper(VpnSetupWizardActivity instance, VpnBase uiHelper) {
    // Last setter. Any field added to the activity needs its own setter of this shape before it
    // can be set through this class.
    instance.uiHelper = uiHelper;
  }
}
