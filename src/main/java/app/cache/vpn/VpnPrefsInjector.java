/*
 * Dagger members injector for VpnActivity. Its only effect is the static setter that assigns the
 * activity's moboSharedPrefs field; injectMembers itself does nothing.
 */
package app.cache.vpn;

import com.velledex.cacheengine.vpn.VpnActivity;

import app.settings.SettingsStore2;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class VpnPrefsInjector implements MembersInjector<VpnActivity> {
  @Override
  public void injectMembers(VpnActivity instance) {
    // No provider is held here; the component calls the static setters below.
  }

    @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnActivity.moboSharedPrefs")
    public static void injectMoboSharedPrefs(VpnActivity instance, SettingsStore2 moboSharedPrefs) {
        // Assigned directly across packages, so the field must be public in VpnActivity.
        instance.moboSharedPrefs = moboSharedPrefs;
    }
}
