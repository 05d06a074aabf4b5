package com.velledex.cacheengine.app.welviza;

import com.velledex.cacheengine.app.datasaver.VpnSimpleDataSaverActivity;
import com.velledex.cacheengine.app.lanrilix.VpnSimpleLanriLixActivity;
import com.velledex.cacheengine.app.safeweb.VpnSimpleSafeWebActivity;
import com.velledex.cacheengine.app.valrovo.VpnSimpleValroVoActivity;

import javax.inject.Inject;

import app.net.connection.ProxyController;

/**
 * The old UI front screen of the VPN build: the feature tiles open the VPN build's simple feature
 * screens. Subclasses start the cache service and the settings screen.
 */
public abstract class WelviZaActivity extends SimpleWelviZaActivity {
    @Inject
    public ProxyController proxyPlatform;

    @Override
    public Class<?> getSimpleDataSaverClass() {
        return VpnSimpleDataSaverActivity.class;
    }

    @Override
    public Class<?> getSimpleSafeWebClass() {
        return VpnSimpleSafeWebActivity.class;
    }

    @Override
    public Class<?> getSimpleValroVoClass() {
        return VpnSimpleValroVoActivity.class;
    }

    @Override
    public Class<?> getSimpleLanriLixClass() {
        return VpnSimpleLanriLixActivity.class;
    }
}
