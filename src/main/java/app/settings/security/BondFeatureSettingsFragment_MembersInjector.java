/*
 * Dagger field injector for BondFeatureSettingsFragment. It holds five providers, fills the three
 * base fields through the static helpers of BaseFeatureSettingsFragment_MembersInjector, and then
 * sets prHelper and permResultHandlerFactory. Each injectMembers call calls get() once on every
 * provider, in declaration order.
 */
package app.settings.security;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.ProblemReportHost;
import app.inject.FeatureManager;
import app.permission.HandlerProvider;
import app.settings.SettingsStore2;
import app.status.StatusApi;

@QualifierMetadata
@DaggerGenerated
public final class BondFeatureSettingsFragment_MembersInjector implements MembersInjector<BondFeatureSettingsFragment> {
  /**
   * The first three providers feed fields declared in BaseFeatureSettingsFragment, and the last
   * two feed fields declared in the Bond subclass.
   */
  private final Provider<SettingsStore2> moboSharedPrefsProvider;
  private final Provider<StatusApi> uiStatusApiProvider;
  private final Provider<FeatureManager> featureManagerProvider;
  private final Provider<ProblemReportHost> prHelperProvider;
  private final Provider<HandlerProvider> permResultHandlerFactoryProvider;

  public BondFeatureSettingsFragment_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StatusApi> uiStatusApiProvider, Provider<FeatureManager> featureManagerProvider,
      Provider<ProblemReportHost> prHelperProvider,
      Provider<HandlerProvider> permResultHandlerFactoryProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.uiStatusApiProvider = uiStatusApiProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.prHelperProvider = prHelperProvider;
    this.permResultHandlerFactoryProvider = permResultHandlerFactoryProvider;
  }

  @Override
  public void injectMembers(BondFeatureSettingsFragment instance) {
    // The base fields are written before the subclass fields, through the base injector's helpers,
    // so their assignment code is shared with the other subclass injectors.
    BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, uiStatusApiProvider.get());
    BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    injectPrHelper(instance, prHelperProvider.get());
    injectPermResultHandlerFactory(instance, permResultHandlerFactoryProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.feature.BondFeatureSettingsFragment.prHelper")
  public static void injectPrHelper(BondFeatureSettingsFragment instance,
      ProblemReportHost prHelper) {
    // A plain public field write with no null check, called by injectMembers after the base
    // fields.
    instance.prHelper = prHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.feature.BondFeatureSettingsFragment.permResultHandlerFactory")
  public static void injectPermResultHandlerFactory(BondFeatureSettingsFragment instance,
      HandlerProvider permResultHandlerFactory) {
    // Sets the handler factory that checkPromptForLocation passes to
    // PermissionUtils.promptPermissions.
    instance.permResultHandlerFactory = permResultHandlerFactory;
  }
}
