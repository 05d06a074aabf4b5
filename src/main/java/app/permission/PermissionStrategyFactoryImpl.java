/*
 * Default factory held by PermissionModule. Each createStrategy call builds a new
 * ActivityPermissionStrategy around the given context and settings store, which may be null.
 */
package app.permission;

import android.content.Context;

import app.settings.SettingsStore2;

public class PermissionStrategyFactoryImpl extends PermissionStrategyFactory {

    @Override
    public PermissionPromptStrategy createStrategy(Context activity, SettingsStore2 sharedPrefs) {
        PermissionPromptStrategy strat = new ActivityPermissionStrategy(activity, sharedPrefs);
        return strat;
    }
}
