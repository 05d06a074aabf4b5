package com.velledex.cacheengine.app.lanrilix;

import android.content.Intent;

import com.velledex.cacheengine.vpn.VpnSettingsActivity;

/**
 * The VPN build's simple LanriLix screen, opened from the old UI front screen's tile.
 */
public class VpnSimpleLanriLixActivity extends SimpleLanriLixActivity {
    @Override
    public void startSettingsActivity() {
        startActivity(new Intent(this, VpnSettingsActivity.class));
    }
}
