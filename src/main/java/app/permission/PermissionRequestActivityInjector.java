/*
 * Sets PermissionRequestActivity's settings-store field as a Dagger members injector.
 * injectMembers takes a value from the provider at injection time and passes it to the static
 * setter. Generated component code can also call that setter directly, to assign the field without
 * an injector instance.
 */
package app.permission;

import com.velledex.cacheengine.permissions.PermissionRequestActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;

@DaggerGenerated
@QualifierMetadata
public final class PermissionRequestActivityInjector implements MembersInjector<PermissionRequestActivity> {
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  public PermissionRequestActivityInjector(Provider<SettingsStore2> moboSharedPrefsProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
  }

  @Override
  public void injectMembers(PermissionRequestActivity instance) {
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.permissions.PermissionRequestActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(PermissionRequestActivity instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }
}
