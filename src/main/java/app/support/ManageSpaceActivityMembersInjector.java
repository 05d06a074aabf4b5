/*
 * Injects the single moboSharedPrefs field of a ManageSpaceActivity from one provider.
 */
package app.support;

import com.velledex.cacheengine.app.misc.ManageSpaceActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;

@DaggerGenerated
@QualifierMetadata
public final class ManageSpaceActivityMembersInjector implements MembersInjector<ManageSpaceActivity> {
  @Override
  public void injectMembers(ManageSpaceActivity instance) {
    // The provider is queried on each call, so repeated injection may assign a different store if
    // the binding is unscoped.
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.ManageSpaceActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(ManageSpaceActivity instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  /**
   * Stores the provider only; nothing is fetched until injectMembers.
   */
  public ManageSpaceActivityMembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider) {
      super();
      this.moboSharedPrefsProvider = moboSharedPrefsProvider;
  }
}
