package app.permission;

import android.content.Context;

import app.core.settings.PreferenceAccessor;

/**
 * Base factory that throws on every call; PermissionModule installs a subclass by default.
 */
public class PermissionStrategyFactory {

    public PermissionPromptStrategy createStrategy(Context activity, PreferenceAccessor sharedPrefs) {
        throw null;
    }
}
