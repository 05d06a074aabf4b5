package com.velledex.cacheengine.app.safeweb;

import android.content.Intent;

import com.velledex.cacheengine.vpn.VpnSettingsActivity;

/**
 * The VPN build's simple SafeWeb screen, opened from the old UI front screen's tile.
 */
public class VpnSimpleSafeWebActivity extends SimpleSafeWebActivity {
    @Override
    public void startSettingsActivity() {
        startActivity(new Intent(this, VpnSettingsActivity.class));
    }
}
