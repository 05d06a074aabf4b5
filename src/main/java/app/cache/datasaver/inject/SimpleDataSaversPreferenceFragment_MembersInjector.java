/*
 * Copies two dependencies into fields of SimpleDataSaversPreferenceFragment through static setters
 * annotated with the target field signatures. dataSaverConfig and moboSharedPrefs stay unset until
 * a caller invokes these setters. Neither setter reads the other's field, so their order does not
 * matter.
 */
package app.cache.datasaver.inject;

import com.velledex.cacheengine.app.datasaver.SimpleDataSaversPreferenceFragment;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.inject.FeatureManager;
import app.settings.SettingsStore2;

@QualifierMetadata
@DaggerGenerated
public final class SimpleDataSaversPreferenceFragment_MembersInjector implements MembersInjector<SimpleDataSaversPreferenceFragment> {
  public SimpleDataSaversPreferenceFragment_MembersInjector() {
  }

  /**
   * Intentionally empty; callers use the static inject methods.
   */
  @Override
  public void injectMembers(SimpleDataSaversPreferenceFragment instance) {
  }

  /**
   * The FeatureManager is stored in dataSaverConfig; a null argument is stored as given.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.datasaver.SimpleDataSaversPreferenceFragment.dataSaverConfig")
  public static void injectFeatureManager(SimpleDataSaversPreferenceFragment instance,
      FeatureManager featureManager) {
    instance.dataSaverConfig = featureManager;
  }

  /**
   * Overwrites moboSharedPrefs on every call, so the last SettingsStore2 passed wins.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.datasaver.SimpleDataSaversPreferenceFragment.moboSharedPrefs")
  public static void injectMoboSharedPrefs(SimpleDataSaversPreferenceFragment instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }
}
