/*
 * Assigns the moboSharedPrefs and uiHelper fields of UserActivityManager through static setters,
 * in the form Dagger-generated code uses. injectMembers does nothing, so a field is set only when
 * the component calls injectMoboSharedPrefs or injectUiHelper directly. Both fields must be
 * accessible from this package.
 */
package app.common.user.inject;

import com.velledex.user.activity.UserActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

@DaggerGenerated
@QualifierMetadata
public final class UserActivityManagerInjector implements MembersInjector<UserActivityManager> {
    @Override
    public void injectMembers(UserActivityManager instance) {
        // No provider is held here; the component calls the static setters below.
    }

    @InjectedFieldSignature("com.velledex.user.activity.UserActivityManager.moboSharedPrefs")
    public static void injectMoboSharedPrefs(final UserActivityManager inst, SettingsStore2 prefs) {
        inst.moboSharedPrefs = prefs;
    }

    @InjectedFieldSignature("com.velledex.user.activity.UserActivityManager.uiHelper")
    public static void injectUiHelper(final UserActivityManager inst, VpnBase helper) {
        inst.uiHelper = helper;
    }
}
