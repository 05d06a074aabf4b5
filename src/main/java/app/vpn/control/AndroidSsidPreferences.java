package app.vpn.control;

import android.content.Context;

import com.velledex.utilities.exceptions.NotFoundException;

import app.foreground.NetworkHelper;
import app.inject.PreferenceStorageFactory;
import app.settings.SettingsStore2;

/**
 * SsidPreferences on the device: per-SSID stores are private shared preferences and the live
 * SSID comes from the Wi-Fi manager.
 */
public class AndroidSsidPreferences extends SsidPreferences {
    public final Context context;

    public AndroidSsidPreferences(Context context, WifiSecurityLevel callbacks, SettingsStore2 prefs) {
        super(callbacks, prefs, new PreferenceStorageFactory(context));
        this.context = context;
    }

    @Override
    public String fetchCurrentSsid() {
        return NetworkHelper.getWifiSsid(context);
    }

    /**
     * The BSSID of the current Wi-Fi connection, null when there is none.
     */
    @Override
    public String getCurrentBssid() {
        try {
            return NetworkHelper.getBssid(context);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
