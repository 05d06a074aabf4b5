/*
 * Supplies ProxyManager with a ProxyTestProbe, built with the string "ProxyManagerSvc", as its
 * heartbeat controller.
 */
package com.velledex.cacheengine.manager;

import app.vpn.control.HeartbeatController;
import app.vpn.control.ProxyTestProbe;

public class VpnProxyManager extends ProxyManager {
    @Override
    public HeartbeatController createController() {
        return new ProxyTestProbe("ProxyManagerSvc");
    }
}
