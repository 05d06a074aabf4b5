/*
 * Supplies DnsPreference instances from the held provider. create wraps a provider, injectMembers
 * fetches from it on each call, and injectMoboSharedPrefs does the assignment and can also be
 * called on its own.
 */
package app.settings.preference;

import com.velledex.cacheengine.preference.DnsPreference;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;

/**
 * Assigns the injected store to the DnsPreference moboSharedPrefs field.
 */
@DaggerGenerated
@QualifierMetadata
public final class DnsPreference_MembersInjector implements MembersInjector<DnsPreference> {
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  public DnsPreference_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
  }

  public static MembersInjector<DnsPreference> create(Provider<SettingsStore2> moboSharedPrefsProvider) {
    return new DnsPreference_MembersInjector(moboSharedPrefsProvider);
  }

  /**
   * The provider is queried once per injected instance, so it alone decides whether instances
   * share one store.
   */
  @Override
  public void injectMembers(DnsPreference instance) {
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.preference.DnsPreference.moboSharedPrefs")
  public static void injectMoboSharedPrefs(DnsPreference instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }
}
