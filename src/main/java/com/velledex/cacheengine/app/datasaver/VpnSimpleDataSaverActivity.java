package com.velledex.cacheengine.app.datasaver;

import android.content.Intent;

import com.velledex.cacheengine.vpn.VpnSimpleWelviZaActivity;
import com.velledex.cacheengine.vpn.VpnSettingsActivity;

/**
 * The VPN build's simple DataSaver screen, opened from the old UI front screen's tile.
 */
public class VpnSimpleDataSaverActivity extends SimpleDataSaverActivity {
    @Override
    public void startSettingsActivity() {
        startActivity(new Intent(this, VpnSettingsActivity.class));
    }

    @Override
    public Class<?> getWelviZaActivity() {
        return VpnSimpleWelviZaActivity.class;
    }
}
