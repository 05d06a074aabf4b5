/*
 * Writes the injected settings store into DevOptionsActivity's moboSharedPrefs field. The
 * annotation records that field's qualified name, and the value is stored without any check.
 */
package app.feature.more;

import com.velledex.cacheengine.app.main.more.DevOptionsActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;

@QualifierMetadata
@DaggerGenerated
public final class DevOptionsActivityMembersInjector {
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.more.DevOptionsActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(DevOptionsActivity instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }
}
