package com.velledex.cacheengine.app.valrovo;

import android.content.Intent;

import com.velledex.cacheengine.vpn.VpnSettingsActivity;

/**
 * The VPN build's simple ValroVo screen, opened from the old UI front screen's tile.
 */
public class VpnSimpleValroVoActivity extends SimpleValroVoActivity {
    @Override
    public void startSettingsActivity() {
        startActivity(new Intent(this, VpnSettingsActivity.class));
    }
}
