/*
 * Base factory whose createStrategy throws a NullPointerException; PermissionStrategyFactoryImpl
 * overrides it.
 */
package app.permission;

import android.content.Context;

import app.settings.SettingsStore2;

public class PermissionStrategyFactory {

    public PermissionPromptStrategy createStrategy(Context activity, SettingsStore2 sharedPrefs) {
        throw null;
    }
}
