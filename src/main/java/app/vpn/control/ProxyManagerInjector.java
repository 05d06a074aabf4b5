/*
 * Dagger members injector for ProxyManager. injectMembers assigns the moboSharedPrefs field
 * through the static injectMoboSharedPrefs setter, which can also be called directly with a
 * SettingsStore2.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.ProxyManager;

import app.settings.SettingsStore2;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class ProxyManagerInjector implements MembersInjector<ProxyManager> {
  @Override
  public void injectMembers(ProxyManager instance) {
    injectMoboSharedPrefs(instance, null);
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.ProxyManager.moboSharedPrefs")
  public static void injectMoboSharedPrefs(ProxyManager instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }
}
