/*
 * Settings screen for the VPN build: the inherited SettingsActivity shows whatever getFragment
 * returns, here a new ChromeProxyCachePolicy on every call.
 */
package com.velledex.cacheengine.vpn;

import android.app.Fragment;

import com.velledex.cacheengine.app.misc.SettingsActivity;

import app.cache.vpn.ChromeProxyCachePolicy;

public class VpnSettingsActivity extends SettingsActivity {

    /** Concrete Settings fragment */
    @Override
    public Fragment getFragment() {
        return new ChromeProxyCachePolicy();
    }
}
