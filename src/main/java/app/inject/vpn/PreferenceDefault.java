package app.inject.vpn;

import android.view.View;

import com.velledex.cacheengine.vpn.VpnActivity;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

/**
 * Presenter of the VPN activity: the enable button clears the user's earlier refusal and hands on
 * to the VPN setup wizard; once the VPN permission is held the activity is left on resume.
 */
public class PreferenceDefault implements VpnActivity.Presenter {
    public final VpnActivity.PresenterBinder binder;
    public final SettingsStore2 prefs;

    public PreferenceDefault(VpnActivity.PresenterBinder binder, SettingsStore2 prefs) {
        this.binder = binder;
        this.prefs = prefs;
    }

    @Override
    public void start() {
        binder.bind(this);
    }

    @Override
    public void attachView(View view) {
        prefs.setBooleanValue(SettingKey.VPN_USER_CANCELLED, false);
        binder.unbind();
    }

    @Override
    public void onResume() {
        if (prefs.getBooleanValue(SettingKey.HASVPN) && !prefs.getBooleanValue(SettingKey.VPN_REVOKED)) {
            binder.unbind();
        }
    }
}
