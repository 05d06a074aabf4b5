/*
 * Injects five dependencies into a SubscriptionsActivity from providers kept since construction.
 * Each setter's annotation names one field while its code assigns another, so the assignments show
 * where each value actually lands.
 */
package app.support;

import com.velledex.cacheengine.app.misc.SubscriptionsActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.billing.core.ProductManagerFactory;
import app.billing.product.DeviceInfo;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

@DaggerGenerated
@QualifierMetadata
public final class SubscriptionsActivityMembersInjector implements MembersInjector<SubscriptionsActivity> {
  @Override
  public void injectMembers(SubscriptionsActivity instance) {
    // Fields are filled in the order written; a provider that throws leaves the later fields
    // unset.
    injectUiHelper(instance, uiHelperProvider.get());
    injectClientContext(instance, clientContextProvider.get());
    injectProductManagerFactory(instance, productManagerFactoryProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SubscriptionsActivity.uiHelper")
  public static void injectUiHelper(SubscriptionsActivity instance, VpnBase uiHelper) {
    // The VpnBase lands in styleConfig, not in a field named uiHelper.
    instance.styleConfig = uiHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SubscriptionsActivity.clientContext")
  public static void injectClientContext(SubscriptionsActivity instance, DeviceInfo clientContext) {
    // The DeviceInfo lands in navigator.
    instance.navigator = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SubscriptionsActivity.productManagerFactory")
  public static void injectProductManagerFactory(SubscriptionsActivity instance,
      ProductManagerFactory productManagerFactory) {
    // The ProductManagerFactory lands in billing.
    instance.billing = productManagerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SubscriptionsActivity.featureManager")
  public static void injectFeatureManager(SubscriptionsActivity instance,
      FeatureManager featureManager) {
    // The FeatureManager lands in dialogContentFactory.
    instance.dialogContentFactory = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SubscriptionsActivity.sharedPrefs")
  public static void injectSharedPrefs(SubscriptionsActivity instance, SettingsStore2 sharedPrefs) {
    // The SettingsStore2 lands in settings.
    instance.settings = sharedPrefs;
  }

  /**
   * Five final providers, named after the annotation fields rather than the fields they fill.
   */
  private final Provider<VpnBase> uiHelperProvider;

  private final Provider<DeviceInfo> clientContextProvider;

  private final Provider<ProductManagerFactory> productManagerFactoryProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<SettingsStore2> sharedPrefsProvider;

  /**
   * Stores the providers only; none is resolved until injectMembers.
   */
  public SubscriptionsActivityMembersInjector(Provider<VpnBase> uiHelperProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<ProductManagerFactory> productManagerFactoryProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<SettingsStore2> sharedPrefsProvider) {
      super();
      this.uiHelperProvider = uiHelperProvider;
    this.clientContextProvider = clientContextProvider;
    this.productManagerFactoryProvider = productManagerFactoryProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }
}
