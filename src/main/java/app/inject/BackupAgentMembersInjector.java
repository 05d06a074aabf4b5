/*
 * Dagger members injector for AppBackupAgent: the static injectSharedPrefs writes the
 * SettingsStore2 it is given straight into the agent's queryService field, so the agent must
 * already exist when the caller runs it.
 */
package app.inject;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;

@QualifierMetadata
@DaggerGenerated
public final class BackupAgentMembersInjector implements MembersInjector<AppBackupAgent> {
  @Override
  public void injectMembers(AppBackupAgent instance) {
    // No provider is held here; the field is set through injectSharedPrefs.
  }

  @InjectedFieldSignature("com.velledex.cacheengine.MyBackupAgent.melvinorSharedPrefs")
  public static void injectSharedPrefs(AppBackupAgent instance, SettingsStore2 sharedPrefs) {
    // A plain field write with no null check, so passing null leaves queryService null, and each
    // later call overwrites the earlier value.
    instance.queryService = sharedPrefs;
  }
}
