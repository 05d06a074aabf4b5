/*
 * HeartbeatController that answers every lifecycle call with success without doing any work.
 * start, connect and registerDevice call the listener with true synchronously, and isActive always
 * returns true. getProxyHost alone reads real data, taking the proxy test URL from the global VPN
 * configuration, and getStatusMessage returns a fixed text.
 */
package app.vpn.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;

public class ProxyTestProbe extends HeartbeatController {

    public ProxyTestProbe(String serviceType) {
        super(serviceType);
    }

    @Override
    public void start(Context context, SimpleCallbackAPI<Boolean> listener) {
        listener.callback(true);
    }

    @Override
    public void connect(Context context, int heartbeat, SimpleCallbackAPI<Boolean> listener) {
        listener.callback(true);
    }

    @Override
    public void registerDevice(Context context, int heartbeat, String merchantId, SimpleCallbackAPI<Boolean> listener) {
        listener.callback(true);
    }

    @Override
    public String getProxyHost(SharedPreferences settings) {
        // The settings argument is ignored; the host comes from the configuration singleton.
        return MoboConfigInstance.get().getGlobal().getVpn().getProxyTestUrl();
    }

    @Override
    public boolean isActive(Context context, int proxyConnTimeoutMs) {
        return true;
    }

    @Override
    public String getStatusMessage(Context context) {
        return "PROXY did not respond, disabling proxy...";
    }
}
