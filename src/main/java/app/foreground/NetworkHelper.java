package app.foreground;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.cache.file.AbstractConnectionManager;
import app.settings.SecurityType;
import net.melroro.SocketManager;

/**
 * Static queries and requests on the device's networks (ConnectivityManager, WifiManager) in the
 * app's own terms: {@link ConnectionType} for Wi-Fi and cellular.
 */
public final class NetworkHelper {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(NetworkHelper.class.getSimpleName());

    private NetworkHelper() {
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The transport of a connection type, or -1 for types that are no single transport. */
    private static int transportOf(ConnectionType type) {
        switch (type) {
            case WIFI:
                return NetworkCapabilities.TRANSPORT_WIFI;
            case CELLULAR:
            case ROAMING:
                return NetworkCapabilities.TRANSPORT_CELLULAR;
            default:
                return -1;
        }
    }

    public static ConnectionType toConnectionType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return ConnectionType.CELLULAR;
            default:
                return ConnectionType.NONE;
        }
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = connectivity(context);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static ConnectionType getActiveConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return ConnectionType.NONE;
        }
        return toConnectionType(info.getType());
    }

    /**
     * @param includeDisconnected when false, a network of the type that is not connected counts as
     *                            not found
     */
    public static NetworkInfo getNetworkInfoOfType(Context context, int networkType, boolean includeDisconnected)
            throws NotFoundException {
        ConnectivityManager cm = connectivity(context);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(networkType);
        if (info == null || (!includeDisconnected && !info.isConnected())) {
            throw new NotFoundException("No network of type " + networkType);
        }
        return info;
    }

    public static boolean isNetworkTypeConnected(Context context, int networkType) {
        try {
            return getNetworkInfoOfType(context, networkType, false).isConnected();
        } catch (NotFoundException e) {
            return false;
        }
    }

    public static NetworkInfo getNetworkInfo(Context context, Network network) throws NotFoundException {
        ConnectivityManager cm = connectivity(context);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(network);
        if (info == null) {
            throw new NotFoundException("No info for network " + network);
        }
        return info;
    }

    public static boolean isNetworkConnected(Context context, Network network) {
        if (network == null) {
            return false;
        }
        try {
            return getNetworkInfo(context, network).isConnected();
        } catch (NotFoundException e) {
            return false;
        }
    }

    /**
     * The first network with the type's transport.
     *
     * @param connectedOnly skip networks that are not connected
     */
    public static Network getNetworkOfType(Context context, ConnectionType type, boolean connectedOnly)
            throws NotFoundException {
        int transport = transportOf(type);
        ConnectivityManager cm = connectivity(context);
        if (transport >= 0 && cm != null) {
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(transport)
                        && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        && (!connectedOnly || isNetworkConnected(context, network))) {
                    return network;
                }
            }
        }
        throw new NotFoundException("No network for " + type);
    }

    public static boolean isConnected2(Context context, ConnectionType type) {
        try {
            getNetworkOfType(context, type, true);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    /** Whether the system still lists a network of the type, connected or not. */
    public static boolean isCachedNetworkAvailable(Context context, ConnectionType type) {
        try {
            getNetworkOfType(context, type, false);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    /**
     * The network to use for the type: the given one when it carries the type's transport,
     * otherwise the system's network of that type, otherwise the given one.
     */
    public static Network resolveDunNetwork(Context context, Network network, ConnectionType type) {
        ConnectivityManager cm = connectivity(context);
        int transport = transportOf(type);
        if (network != null && cm != null) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && transport >= 0 && caps.hasTransport(transport)) {
                return network;
            }
        }
        try {
            return getNetworkOfType(context, type, false);
        } catch (NotFoundException e) {
            return network;
        }
    }

    public static List<InetAddress> getNetworkAddresses(Context context, Network network) {
        List<InetAddress> addresses = new ArrayList<>();
        ConnectivityManager cm = connectivity(context);
        LinkProperties link = (cm == null || network == null) ? null : cm.getLinkProperties(network);
        if (link != null) {
            for (LinkAddress address : link.getLinkAddresses()) {
                addresses.add(address.getAddress());
            }
        }
        return addresses;
    }

    private static List<InetAddress> dnsOf(Context context, Network network) {
        ConnectivityManager cm = connectivity(context);
        LinkProperties link = (cm == null || network == null) ? null : cm.getLinkProperties(network);
        return link == null ? new ArrayList<InetAddress>() : new ArrayList<>(link.getDnsServers());
    }

    /** The DNS servers of the active network; empty when there is none. */
    public static List<InetAddress> getDnsAddresses(Context context) {
        ConnectivityManager cm = connectivity(context);
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new ArrayList<>();
        }
        return dnsOf(context, cm.getActiveNetwork());
    }

    /** The DNS servers of the type's network, or those of the active network when it has none. */
    public static List<InetAddress> getDnsAddressesOrFallback(Context context, ConnectionType type) {
        List<InetAddress> servers;
        try {
            servers = dnsOf(context, getNetworkOfType(context, type, true));
        } catch (NotFoundException e) {
            servers = Collections.emptyList();
        }
        return servers.isEmpty() ? getDnsAddresses(context) : servers;
    }

    public static boolean isPrivateDnsActive(Context context, ConnectionType type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        try {
            ConnectivityManager cm = connectivity(context);
            LinkProperties link = cm.getLinkProperties(getNetworkOfType(context, type, true));
            return link != null && link.isPrivateDnsActive();
        } catch (NotFoundException e) {
            return false;
        }
    }

    /**
     * The interfaces of the manager's current connection type (Wi-Fi or cellular), the VPN's own
     * interface left out.
     */
    public static Collection<NetworkInterface> getNetworkInterfaces(Context context, AbstractConnectionManager manager)
            throws NotFoundException, SocketException {
        ConnectivityManager cm = connectivity(context);
        Network network = getNetworkOfType(context, manager.getConnectionType(), true);
        LinkProperties link = cm.getLinkProperties(network);
        NetworkInterface iface = link == null ? null : NetworkInterface.getByName(link.getInterfaceName());
        if (iface == null) {
            throw new NotFoundException("No interface for " + manager.getConnectionType());
        }
        return Collections.singletonList(iface);
    }

    /**
     * Asks the system for a network with the transport; with force a request already made with the
     * callback is dropped first. Returns whether the request was made.
     */
    public static boolean requestNetwork(Context context, int transport, ConnectivityManager.NetworkCallback callback,
                                         boolean force) {
        ConnectivityManager cm = connectivity(context);
        if (cm == null) {
            return false;
        }
        if (force) {
            unregisterCallback(context, callback);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(transport)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        try {
            cm.requestNetwork(request, callback);
            return true;
        } catch (RuntimeException e) {
            LOG.error("requestNetwork failed for transport {}: {}", transport, e.getMessage());
            return false;
        }
    }

    public static void unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager cm = connectivity(context);
        if (cm == null || callback == null) {
            return;
        }
        try {
            cm.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            // the callback was not registered
        }
    }

    public static boolean isWifiEnabled2(Context context) {
        WifiManager wifiManager = wifi(context);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Turns Wi-Fi on; with restart it is switched off first. Returns whether the system took the
     * request (apps targeting Android 10 or later may not toggle Wi-Fi).
     */
    public static boolean enableWifi(Context context, boolean restart) {
        WifiManager wifiManager = wifi(context);
        if (wifiManager == null) {
            return false;
        }
        if (restart) {
            wifiManager.setWifiEnabled(false);
        }
        return wifiManager.setWifiEnabled(true);
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Tethering hotspot state; WifiManager only offers it through a hidden method. */
    public static boolean isWifiHotspotEnabled(Context context) {
        WifiManager wifiManager = wifi(context);
        if (wifiManager == null) {
            return false;
        }
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getWifiRssi(Context context) throws NotFoundException {
        WifiManager wifiManager = wifi(context);
        if (wifiManager == null || !isWifiConnected(context)) {
            throw new NotFoundException("Wi-Fi not connected");
        }
        return wifiManager.getConnectionInfo().getRssi();
    }

    /** The connected Wi-Fi's SSID without quotes, or null when it is unknown. */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = wifi(context);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * A short name of the type's network: the SSID for Wi-Fi (unless only a cursory check is
     * wanted), the radio technology for cellular, else the type's name. When securityOut is given,
     * its first element receives the network's security: read from the scan results for Wi-Fi
     * (UNKNOWN on a cursory check or when the network is not in them), NOT_APPLICABLE otherwise.
     */
    public static String describeNetworkType(Context context, ConnectionType type, SecurityType[] securityOut,
                                             boolean cursoryCheck) {
        if (securityOut != null && securityOut.length > 0) {
            securityOut[0] = type == ConnectionType.WIFI
                    ? (cursoryCheck ? SecurityType.UNKNOWN : wifiSecurity(context))
                    : SecurityType.NOT_APPLICABLE;
        }
        if (type == ConnectionType.WIFI && !cursoryCheck) {
            String ssid = getWifiSsid(context);
            if (ssid != null) {
                return ssid;
            }
        } else if (type == ConnectionType.CELLULAR || type == ConnectionType.ROAMING) {
            try {
                String subtype = getNetworkInfoOfType(context, ConnectivityManager.TYPE_MOBILE, true).getSubtypeName();
                if (subtype != null && !subtype.isEmpty()) {
                    return subtype;
                }
            } catch (NotFoundException e) {
                // no cellular network known
            }
        }
        return type.name();
    }

    private static SecurityType wifiSecurity(Context context) {
        WifiManager wifiManager = wifi(context);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String bssid = info == null ? null : info.getBSSID();
        if (bssid == null) {
            return SecurityType.UNKNOWN;
        }
        for (ScanResult result : getWifiScanResults(context)) {
            if (bssid.equalsIgnoreCase(result.BSSID)) {
                String caps = result.capabilities == null ? "" : result.capabilities;
                if (caps.contains("WPA2") || caps.contains("RSN")) {
                    return SecurityType.WPA2;
                } else if (caps.contains("WPA")) {
                    return SecurityType.WPA;
                } else if (caps.contains("WEP")) {
                    return SecurityType.WEP;
                }
                return SecurityType.OPEN;
            }
        }
        return SecurityType.UNKNOWN;
    }

    public static boolean hasWifiPermissions(Context context) {
        return granted(context, Manifest.permission.ACCESS_WIFI_STATE)
                && (granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static List<ScanResult> getWifiScanResults(Context context) {
        WifiManager wifiManager = wifi(context);
        if (wifiManager == null || !hasWifiPermissions(context)) {
            return new ArrayList<>();
        }
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public static List<WifiConfiguration> getConfiguredWifiNetworks(Context context) {
        WifiManager wifiManager = wifi(context);
        try {
            List<WifiConfiguration> networks = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
            return networks == null ? new ArrayList<WifiConfiguration>() : networks;
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    public static void logNetworkInfo(boolean debugOnly, String message, Context context, NetworkInfo info) {
        String text = info == null ? "none"
                : info.getTypeName() + " state=" + info.getDetailedState() + " available=" + info.isAvailable()
                + " roaming=" + info.isRoaming() + " extra=" + info.getExtraInfo();
        if (debugOnly) {
            LOG.debug("{}: {}", message, text);
        } else {
            LOG.warn("{}: {}", message, text);
        }
    }

    /**
     * Reports through the callback whether cellular data is blocked for the app: true when the
     * system's Data Saver restricts it in the background or when the cellular network reports
     * itself blocked. The socket manager is the caller's, for the tunnel's own sockets; the
     * check needs no connection of its own.
     */
    public static void testCellularConnection(final Context context, final SimpleCallbackAPI<Boolean> callback,
                                              final SocketManager socketManager) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean blocked = false;
                ConnectivityManager cm = connectivity(context);
                if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    blocked = cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
                }
                if (!blocked) {
                    try {
                        NetworkInfo cell = getNetworkInfoOfType(context, ConnectivityManager.TYPE_MOBILE, true);
                        blocked = cell.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
                    } catch (NotFoundException e) {
                        // no cellular network: nothing is blocked
                    }
                }
                callback.callback(blocked);
            }
        }, "cellular-test").start();
    }
}
