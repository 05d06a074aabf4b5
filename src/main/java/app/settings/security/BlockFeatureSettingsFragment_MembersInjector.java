/*
 * Dagger field injector for BlockFeatureSettingsFragment. It fills the three fields inherited from
 * BaseFeatureSettingsFragment through that class's injector helpers, then sets the subclass's own
 * jsonParser. Each injectMembers call asks every provider for an instance once.
 */
package app.settings.security;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.codec.JsonParser;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.status.StatusApi;

@QualifierMetadata
@DaggerGenerated
public final class BlockFeatureSettingsFragment_MembersInjector implements MembersInjector<BlockFeatureSettingsFragment> {
  /**
   * The first three providers match the base injector's, and jsonParserProvider is the only one
   * for a field declared in the subclass.
   */
  private final Provider<SettingsStore2> moboSharedPrefsProvider;
  private final Provider<StatusApi> uiStatusApiProvider;
  private final Provider<FeatureManager> featureManagerProvider;
  private final Provider<JsonParser> jsonParserProvider;

  public BlockFeatureSettingsFragment_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<StatusApi> uiStatusApiProvider, Provider<FeatureManager> featureManagerProvider,
      Provider<JsonParser> jsonParserProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.uiStatusApiProvider = uiStatusApiProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.jsonParserProvider = jsonParserProvider;
  }

  @Override
  public void injectMembers(BlockFeatureSettingsFragment instance) {
    // The base fields are written first, through the shared static helpers, so their assignment
    // code lives in one place.
    BaseFeatureSettingsFragment_MembersInjector.injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    BaseFeatureSettingsFragment_MembersInjector.injectUiStatusApi(instance, uiStatusApiProvider.get());
    BaseFeatureSettingsFragment_MembersInjector.injectFeatureManager(instance, featureManagerProvider.get());
    injectJsonParser(instance, jsonParserProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.feature.BlockFeatureSettingsFragment.jsonParser")
  public static void injectJsonParser(BlockFeatureSettingsFragment instance, JsonParser jsonParser) {
    // A plain public field write with no null check, run after the base fields.
    instance.jsonParser = jsonParser;
  }
}
