package app.inject;

import android.content.Context;

import app.common.proxy.ProxyMethod;
import app.common.proxy.ProxyResult;

/**
 * The proxy section of the diagnostic reports: what the device's global proxy setting and the
 * current Wi-Fi network's proxy are set to.
 */
public final class NetworkDiagnostics {
    private NetworkDiagnostics() {
    }

    public static String collectNetworkDiagnostics(Context context, ProxyMethod globalMethod, ProxyMethod wifiMethod) {
        return "Global proxy: " + describe(context, globalMethod)
                + "\nWi-Fi proxy: " + describe(context, wifiMethod) + "\n";
    }

    /** The method's status message, or why it could not be read. */
    public static String describe(Context context, ProxyMethod method) {
        try {
            ProxyResult result = method.getProxyStatus(context);
            return (result.success ? "" : "unavailable: ") + result.message;
        } catch (RuntimeException e) {
            return "unavailable: " + e;
        }
    }
}
