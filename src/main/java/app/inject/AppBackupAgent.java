package app.inject;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import app.settings.SettingsStore2;

import javax.inject.Inject;

/**
 * Backs up and restores the app's shared preferences.
 */
public class AppBackupAgent extends BackupAgentHelper {

    public static final String PREFS_BACKUP_KEY = "prefs";

    @Inject
    public SettingsStore2 queryService;

    @Override
    public void onCreate() {
        super.onCreate();
        MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).inject(this);
        final String prefsFile = AppBootstrap.prefsName != null
                ? AppBootstrap.prefsName : getPackageName() + "_preferences";
        addHelper(PREFS_BACKUP_KEY, new SharedPreferencesBackupHelper(this, prefsFile));
    }
}
