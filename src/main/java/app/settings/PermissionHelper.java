package app.settings;

/**
 * Remembers, per Android permission, whether the user was asked for it and whether the user chose
 * "never ask again" (the string sets HAS_PROMPTED_PERMISSIONS_SET and NEVER_ASK_PERMISSIONS_SET).
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static boolean hasNeverPromptedPermission(String permission, SettingsStore2 prefs) {
        return !prefs.getStringSetValue(SettingKey.HAS_PROMPTED_PERMISSIONS_SET).contains(permission);
    }

    public static void setHasPromptedPermission(String permission, boolean prompted, SettingsStore2 prefs) {
        if (prompted) {
            prefs.setStringIfChanged(SettingKey.HAS_PROMPTED_PERMISSIONS_SET, permission);
        } else {
            prefs.removeStringSetValue(SettingKey.HAS_PROMPTED_PERMISSIONS_SET, permission);
        }
    }

    public static boolean isNeverAskPermission(String permission, SettingsStore2 prefs) {
        return prefs.getStringSetValue(SettingKey.NEVER_ASK_PERMISSIONS_SET).contains(permission);
    }

    public static void setNeverAskPermission(String permission, boolean neverAsk, SettingsStore2 prefs) {
        if (neverAsk) {
            prefs.setStringIfChanged(SettingKey.NEVER_ASK_PERMISSIONS_SET, permission);
        } else {
            prefs.removeStringSetValue(SettingKey.NEVER_ASK_PERMISSIONS_SET, permission);
        }
    }
}
