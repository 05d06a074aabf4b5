/*
 * Dagger field injector for BaseFeatureSettingsFragment. It holds one provider per injected field,
 * and injectMembers asks each provider for an instance and assigns it to the fragment's public
 * field. The static inject helpers let subclass injectors fill the same three fields without
 * repeating the assignments.
 */
package app.settings.security;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.status.StatusApi;

@QualifierMetadata
@DaggerGenerated
public final class BaseFeatureSettingsFragment_MembersInjector implements MembersInjector<BaseFeatureSettingsFragment> {
  private final Provider<SettingsStore2> moboSharedPrefsProvider;
  private final Provider<StatusApi> uiStatusApiProvider;
  private final Provider<FeatureManager> featureManagerProvider;

  public BaseFeatureSettingsFragment_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StatusApi> uiStatusApiProvider, Provider<FeatureManager> featureManagerProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.uiStatusApiProvider = uiStatusApiProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  @Override
  public void injectMembers(BaseFeatureSettingsFragment instance) {
    // The assignments run in field declaration order, and each is a plain field write with no null
    // check.
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectUiStatusApi(instance, uiStatusApiProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.feature.BaseFeatureSettingsFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(BaseFeatureSettingsFragment instance,
      SettingsStore2 moboSharedPrefs) {
    // Public and static so that BlockFeatureSettingsFragment_MembersInjector and
    // BondFeatureSettingsFragment_MembersInjector can reuse it for the inherited field.
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.feature.BaseFeatureSettingsFragment.uiStatusAPI")
  public static void injectUiStatusApi(BaseFeatureSettingsFragment instance, StatusApi uiStatusApi) {
    instance.uiStatusAPI = uiStatusApi;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.feature.BaseFeatureSettingsFragment.featureManager")
  public static void injectFeatureManager(BaseFeatureSettingsFragment instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }
}
