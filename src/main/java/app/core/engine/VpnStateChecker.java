package app.core.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.velledex.utilities.NetworkTrafficRedirectingState;

import org.slf4j.Logger;

/**
 * Tells whether the device's traffic may go through this app's VPN: no VPN is up, or the one that
 * is up is this app's own (its redirecting state is starting or started).
 */
public final class VpnStateChecker {
    private VpnStateChecker() {
    }

    public static boolean isNoOtherVpnActive(Context context, Logger log, NetworkTrafficRedirectingState ownState) {
        boolean ownVpn = ownState == NetworkTrafficRedirectingState.STARTED
                || ownState == NetworkTrafficRedirectingState.STARTING;
        if (ownVpn) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                log.warn("another VPN is active while ours is {}", ownState);
                return false;
            }
        }
        return true;
    }
}
