package app.foreground;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WifiBondingConfig;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.web.net.InetHelper;

import app.net.icmp.ConnectivityChecker;
import app.vpn.outside.ProtectingSocketFactory;
import app.settings.SecurityType;
import app.settings.SecurityState;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionMonitor;
import app.settings.Asserts;
import app.settings.ConnectionTypeInfo;
import app.vpn.control.PermissionListener;
import app.inject.NetworkStrings;
import app.inject.WifiUtils;
import app.inject.DeviceIdProvider;
import net.melroro.SocketManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

/**
 * Static helpers for reading Android network, wifi and telephony state, plus a route-based
 * reachability check used through ConnectivityChecker. The managers are cached in static fields,
 * so every instance and caller shares the same ConnectivityManager and WifiManager.
 */
public class NetworkHelper implements ConnectivityChecker {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(NetworkHelper.class.getSimpleName());
    public static Boolean []cachedAvailability;

    public static ConnectivityManager connectivityManager;

    public static WifiManager wifiManager;

    public final Context context;
    public final ConnectionMonitor connectionSettings;

    public NetworkHelper(Context context, ConnectionMonitor connectionSettings) {
        this.context = context;
        this.connectionSettings = connectionSettings;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiSsid(Context context) {
        WifiInfo info = null;
        String ssid = null;
        try {
            info = getWifiConnectionInfo(context);
            ssid = stripQuotes(info.getSSID());
        } catch (NotFoundException e) {
        }
        // If the ssid is unknown fall back to other methods (except on chromeos).
        if ("<unknown ssid>".equalsIgnoreCase(ssid) &&
                !Platform.isOS(Platform.OperatingSystem.CHROMEOS)) {
            // info may be null here if getting the WifiInfo threw. getWifiNetworkName then skips
            // the configured-network lookup.
            ssid = getWifiNetworkName(context, info);
        }
        return ssid;
    }

    public static List<String> getDnsServerNames(Context context) {
        // First try to get connected interface.
        List<String> servers = getActiveDnsServerNames(context);

        if ( servers.size() == 0 ) {
            // If we still haven't any dnsServers, try the System Properties.
            servers = getSystemDnsProperties();
        }

        return servers;
    }

    /**
     * Returns the DNS servers configured for this link, or sys properties if the link has no
     * dns servers configured.
     *
     * @param context Application context
     * @return A list of DNS servers for this link
     */
    public static List<InetAddress> getDnsAddresses(Context context) {
        return getDnsAddressesOrFallback(context, getActiveConnectionType(context));
    }

    /**
     * Get the DNS servers for the link specified by the connection type. If there are no
     * DNS servers configured and the type is the active one then return the system properties DNS servers.
     *
     * @param context Application context
     * @param type Connection type
     * @return List of DNS servers for this link
     */
    public static List<InetAddress> getDnsAddressesOrFallback(Context context, ConnectionType type) {
        // Copy, the link's list may not be modifiable
        List<InetAddress> servers = new ArrayList<>(getLinkDnsServers(context, type));

        // The system-property DNS servers belong to the default network. So they are used only
        // when the requested type is the active one.
        if ( servers.size() == 0 && type == getActiveConnectionType(context)) {
            // If we still haven't any dnsServers, try the System Properties.
            for ( String dns : getSystemDnsProperties() ) {
                try {
                    // Entries that fail to parse are logged and skipped rather than failing the
                    // whole list.
                    servers.add(InetHelper.parseIpAddress(dns, InetHelper.InetAddressType.UNKNOWN));
                } catch (InvalidInputException e) {
                    log.error("Invalid DNS IP, ignoring: {}", dns);
                }
            }
            log.info("Interface has no DNS, sys props has: {}", servers);
        }
        return servers;
    }

    /**
     * Get the configured DNS servers for the specified connection type.
     *
     * @param context Application context
     * @param type ConnectionType
     * @return List of network specific DNS servers
     */
    @SuppressLint("MissingPermission")
    public static List<InetAddress> getLinkDnsServers(Context context, ConnectionType type) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            // Get the LinkProperties of the active network with the given type
            if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network net = getNetworkOfType(context, type, true);
    			LinkProperties linkProperties = cm.getLinkProperties(net);
    			if ( linkProperties != null ) {
    				return linkProperties.getDnsServers();
    			}
            }
        } catch (NotFoundException e) {
            // If the network doesn't exist, we won't find any dns servers.
        }
        return Collections.emptyList();
    }

    /**
     * Returns the DNS servers of the active connection type.
     *
     * @param context Application context
     * @return List of DNS servers of the active connection type
     */
    @SuppressLint("MissingPermission")
    public static List<String> getActiveDnsServerNames(Context context) {
        return getHostAddresses(context, getActiveConnectionType(context));
    }

    @SuppressLint("MissingPermission")
    public static List<String> getHostAddresses(Context context, ConnectionType type) {
        List<String> servers = new ArrayList<>();

        for ( InetAddress ip : getLinkDnsServers(context, type) ) {
			servers.add(ip.getHostAddress());
        }

        return servers;
    }

    // Reads the dns server addresses from SystemProperties.
    @SuppressLint("PrivateApi")
    public static List<String> getSystemDnsProperties(){
        List<String> dnsServers = new ArrayList<>();
        try {
            // android.os.SystemProperties is a hidden class. Any reflection failure is logged, and
            // whatever was collected up to that point is returned, possibly an empty list.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[]{String.class});

            String [] propNames = new String[]{ "net.dns1", "net.dns2", "net.dns3", "net.dns4" };
            for (String propName : propNames) {
                String prop = (String) method.invoke(null, propName);

                // Empty properties and duplicates are skipped. Order follows net.dns1 to net.dns4.
                if (prop != null && !"".equals(prop)
                        && !dnsServers.contains(prop)) {
                    dnsServers.add(prop);
                }
            }
        } catch (Exception e) {
            log.error("getDns() error " + e);
        }
        return dnsServers;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiNetworkName(Context context, WifiInfo info) {
        String name = "";
        // Use the extra info of the active wifi network, or else the SSID of the
        // configured network with the same network id.
        try {
            initConnectivityManager(context);
            NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()
                    && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (activeNetworkInfo.getExtraInfo() != null) {
                        name = stripQuotes(activeNetworkInfo.getExtraInfo());
                    }
                }
            }
            if (name == null || name.isEmpty()) {
                if (info != null) {
                    List<WifiConfiguration> configs = getConfiguredWifiNetworks(context);
                    if (configs != null) {
                        for( WifiConfiguration config : configs ) {
                            // Matches on network id, because the SSID itself is what could not be
                            // read.
                            if ( config.networkId == info.getNetworkId() ) {
                                name =  stripQuotes(config.SSID);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
            // The same lookup as above is repeated after initConnectivityManager fails.
            // getActiveNetworkInfo catches that failure itself and returns null, so only the
            // configured-network search can produce a name here.
            NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()
                        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (activeNetworkInfo.getExtraInfo() != null) {
                        name = stripQuotes(activeNetworkInfo.getExtraInfo());
                    }
                }
            }
            if (name == null || name.isEmpty()) {
                if (info != null) {
                    List<WifiConfiguration> configs = getConfiguredWifiNetworks(context);
                    for( WifiConfiguration config : configs ) {
                        if ( config.networkId == info.getNetworkId() ) {
                            name =  stripQuotes(config.SSID);
                            break;
                        }
                    }
                }
            }
        }
        return name;
    }

    public static ConnectionType toConnectionType(int type) throws NotFoundException {
        switch (type) {
        case ConnectivityManager.TYPE_MOBILE:
            return ConnectionType.CELLULAR;

        case ConnectivityManager.TYPE_WIFI:
        // Ethernet is reported as WIFI. Any other legacy type, including VPN, throws
        // NotFoundException.
        case ConnectivityManager.TYPE_ETHERNET:
            return ConnectionType.WIFI;

        default:
            throw new NotFoundException("Invalid type: " + type);
        }
    }

    /**
     * Get the {@link Network} for the connection type of the given {@link NetworkInfo}.
     *
     * @param info The network info
     * @param requireNetworkState If true then the network must be connected
     * @return The network of the same connection type
     * @throws NotFoundException if no network is found.
     * @see NetworkInfo
     */
    public static Network getNetworkFor(Context context, NetworkInfo info, boolean requireNetworkState) throws NotFoundException {
        return getNetworkOfType(context, toConnectionType(info.getType()), requireNetworkState);
    }

    /**
     * Get the {@link Network} with internet capability for the {@link ConnectionType} requested.
     *
     * @param type
     *            The logical connection type as specified by mobo.
     * @param requireNetworkState
     * 			  If true then the network's NetworkInfo state must be CONNECTED.
     * @return The {@link Network} that supports the given connection type
     * @throws NotFoundException if no Network exists for the given type
     */
    public static Network getNetworkOfType(Context context, ConnectionType type,
    		boolean requireNetworkState) throws NotFoundException {
        initConnectivityManager(context);

        // Below API 21 there is no network enumeration, so this always throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (int i = 0; i < networks.length; ++i) {
                try {
                    Network net = networks[i];
                    NetworkInfo netInfo = connectivityManager.getNetworkInfo(net);
                    if (netInfo != null &&
                            netInfo.getType() == toTransportType(type) &&
                            hasInternetCapability(connectivityManager, net)) {
                        // A network that matches but is not connected is skipped, and the search
                        // goes on to the next candidate.
                        if ( requireNetworkState && !netInfo.isConnected() ) {
                        	continue;
                        }
                        return net;
                    }
                } catch (NotFoundException e) {
                    // Unsupported connection type, skip
                }
            }
        }

        throw new NotFoundException("Unable to get Network, type=" + type
                + " SDK version=" + Build.VERSION.SDK_INT);

    }

    public static NetworkInfo getNetworkInfoOfType(
            Context context,
            int type,
            boolean requireNetworkState) throws NotFoundException {
        initConnectivityManager(context);

        // Below API 23 the legacy per-type lookup is used. It may return null instead of throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return findNetworkInfo(context, type, null, requireNetworkState);
        } else {
            return connectivityManager.getNetworkInfo(type);
        }
    }

    /**
     * Finds the info of a non-VPN network with internet capability of the given type.
     * If caps is given, its first element is set to the network's capabilities.
     *
     * @return The network info
     * @throws NotFoundException if no such network exists
     */
    public static NetworkInfo findNetworkInfo(Context context,
                                              int type,
                                              NetworkCapabilities[] caps,
                                              boolean requireNetworkState) throws NotFoundException {
        initConnectivityManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (int i = 0; i < networks.length; ++i) {
                try {
                    Network net = networks[i];
                    NetworkCapabilities netcaps = connectivityManager.getNetworkCapabilities(net);

                    if (netcaps != null && netcaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        NetworkInfo netInfo = connectivityManager.getNetworkInfo(net);
                        // VPN networks are never returned. A network qualifies if either its
                        // transport or its legacy type matches.
                        if (netInfo != null && !netcaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && (
                                netcaps.hasTransport(toNetworkType(type)) || netInfo.getType() == type)) {
                            if (requireNetworkState && !netInfo.isConnected()) {
                                continue;
                            }
                            if (caps != null) {
                                // Set only on success. On NotFoundException the holder keeps
                                // whatever it already held.
                                caps[0] = netcaps;
                            }
                            return netInfo;
                        }
                    }
                } catch (SecurityException e) {
                    log.warn("Unable to get capabilities for network, ignoring: {}, {}", networks[i], e.getMessage());
                }
            }
        } else {
            // Before API 22 there are no capabilities, so caps stays untouched. Callers must allow
            // for a null caps[0].
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(type);
            if (netInfo != null && (!requireNetworkState || netInfo.isConnected())) {
                return netInfo;
            }
        }
        throw new NotFoundException("Unable to find network: " + type);
    }

    public static NetworkInfo getNetworkInfo(Context context, Network network)
            throws NotFoundException {
        initConnectivityManager(context);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
        if ( netInfo == null ) {
            throw new NotFoundException("No NetworkInfo for " + network);
        }
        return netInfo;
    }

    /**
     * Gets the interfaces of all available networks connected to the specified network, or an
     * empty list if there are no networks connected.
     *
     * @param type The network type
     * @return List of interfaces of the connected network(s), or an empty list
     * @throws SocketException
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<NetworkInterface> getInterfacesForType(Context context, int type)
                throws SocketException {

        // Just use basic call if we don't have the advanced API support
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Before API 22 the interface comes from the wifi IP address, or from all interfaces,
            // regardless of type.
            return getNetworkInterfaces(context);
        }

        try {
            initConnectivityManager(context);
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
            // No network or manager
            return Collections.emptyList();
        }

        List<NetworkInterface> ifaces = new LinkedList<>();

        // Enumerating all networks is only supported on LOLLIPOP or above
        for (Network net : connectivityManager.getAllNetworks()) {

            NetworkCapabilities netCapabilities =
                    connectivityManager.getNetworkCapabilities(net);

            if (netCapabilities == null || !netCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                continue;
            }

            NetworkInfo netInfo = connectivityManager.getNetworkInfo(net);
            if (netInfo == null || netInfo.getType() != type || !netInfo.isConnected()) {
                continue;
            }

            // Gets all IP addresses used for this connection
            LinkProperties linkProperties = connectivityManager.getLinkProperties(net);
            if (linkProperties == null) {
                continue;
            }

            for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                log.debug("Network interface: {} {}", netInfo.getTypeName(), linkAddress.getAddress());
                // An address with no matching local interface is dropped. A network with several
                // addresses on one interface adds that interface once per address.
                NetworkInterface iface = NetworkInterface.getByInetAddress(linkAddress.getAddress());
                if (iface != null) {
                    ifaces.add(iface);
                }
            }
        }

        return ifaces;

    }

    /**
     * Gets the interfaces of all available networks connected to the specified network, or an
     * empty list if there are no networks connected.
     *
     * @param type The {@link ConnectionType}
     * @return List of interfaces of the connected network(s), or an empty list
     * @throws SocketException
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<NetworkInterface> getInterfaces(Context context, ConnectionType type) throws SocketException {
        try {
            return getInterfacesForType(context, toTransportType(type));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Gets the interfaces of all available networks connected via the specified
     * connection manager, or an empty list if there are no networks connected.
     *
     * @param connectionManager A connection manager.
     * @return List of interfaces of the connected network(s), or an empty list
     * @throws SocketException
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<NetworkInterface> getInterfacesFromManager(
            Context context,
            AbstractConnectionManager connectionManager) throws SocketException {
        return getInterfaces(context, connectionManager.getConnectionType());
    }

    public static String getWifiDisplayName(Context context) {
        String ssid = getWifiSsid(context);
        // A null or redacted SSID is shown as the generic "Wi-Fi".
        if ( ssid == null || ssid.equalsIgnoreCase("<unknown ssid>")) {
            ssid = "Wi-Fi";
        } else {
            String lowerSsid = ssid.toLowerCase(Locale.getDefault());
            // Avoids doubled suffixes. "HomeWifi" stays as it is, while "Home" becomes "Home
            // Wi-Fi".
            if (!lowerSsid.endsWith("wifi") && !lowerSsid.endsWith("wi-fi")) {
                ssid += " Wi-Fi";
            }
        }
        return ssid;
    }

    /**
     * Get the wifi connection information.
     *
     * @param context
     * @return The wifi connection info
     * @throws NotFoundException If the wifi manager cannot be obtained
     */
    public static WifiInfo getWifiConnectionInfo(Context context) throws NotFoundException {
        initWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo;
    }

    /**
     * Return the wifi RSSI.
     *
     * @param context
     * @return The wifi RSSI
     * @throws NotFoundException
     */
    public static int getWifiRssi(Context context) throws NotFoundException {
        WifiInfo wifiInfo = getWifiConnectionInfo(context);
        return wifiInfo.getRssi();
    }

    public static boolean hasWifiPermissions(Context context) {
        return context.getApplicationContext().getPackageManager()
                .checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                    &&
                        context.getApplicationContext().getPackageManager()
                        .checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
                                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Created lazily, once, from the first context passed in. After that the context argument is
     * ignored.
     */
    public static synchronized void initConnectivityManager(Context context)
                throws NotFoundException {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                throw new NotFoundException("Unable to get CONNECTIVITY_SERVICE");
            }
        }
    }

    public synchronized static void updateAvailableNetworks(Context context) {
        try {
            initConnectivityManager(context);
            Boolean[] available = new Boolean[ConnectionType.values().length];

            available[ConnectionType.CELLULAR.ordinal()] =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
            available[ConnectionType.WIFI.ordinal()] =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null;

            // The whole array is replaced in one assignment, so readers never see a partly filled
            // one.
            cachedAvailability = available;
            log.warn("Available networks: {}", Arrays.toString(cachedAvailability));
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
    }

    public static synchronized void initWifiManager(Context context) throws NotFoundException {
        if (wifiManager == null) {
            // The application context is used for the wifi service, so the cached manager is not
            // tied to a shorter-lived context.
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiManager == null) {
                throw new NotFoundException("Unable to get WIFI_SERVICE");
            }
        }
    }
    public static InetAddress toInetAddress(int addr) throws UnknownHostException {
        return InetAddress.getByAddress(intToByteArray(addr));
    }

    /**
     * Convert an integer value to a four-element array, least significant byte first.
     */
    public static byte[] intToByteArray(int value) {
        // Least significant byte first, the order WifiInfo.getIpAddress packs an IPv4 address. For
        // example, 0x0100A8C0 becomes {0xC0, 0xA8, 0x00, 0x01}, which is 192.168.0.1. The mask
        // after each shift drops the sign bits that >> carries in for negative values.
        return new byte[] { (byte) (value & 0xff), (byte) (value >> 8 & 0xff),
                (byte) (value >> 16 & 0xff), (byte) (value >> 24 & 0xff) };
    }

    public static boolean isLollipop() {
        return (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context) {
        // Before API 17 the setting lived in Settings.System.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    @SuppressLint("MissingPermission")
    public static List<WifiConfiguration> getConfiguredWifiNetworks(Context context) {
        List<WifiConfiguration> configuredNetworks = Collections.emptyList();
        // Both wifi state and fine location are required. Without them, an empty immutable list is
        // returned.
        if (context.getApplicationContext().getPackageManager()
                .checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                && context.getApplicationContext().getPackageManager()
                .checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                ) {
            WifiManager wifiManager =
                     (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                configuredNetworks = wifiManager.getConfiguredNetworks();
            }
        }
        return configuredNetworks;
    }

    public static boolean isNetworkConnectingOrConnected(Context context, ConnectionType type) {
        try {
            initConnectivityManager(context);

            int manifestType = toTransportType(type);
            NetworkInfo info = connectivityManager.getNetworkInfo(manifestType);
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            }
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static List<ScanResult> getWifiScanResults(Context context) {
        List<ScanResult> configuredNetworks = Collections.emptyList();
        if (hasWifiPermissions(context)) {
            WifiManager wifiManager =
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                configuredNetworks = wifiManager.getScanResults();
            }
        }
        return configuredNetworks;
    }

    public static boolean isWifiHotspotEnabled(Context context) {
        try {
            initWifiManager(context);
            // isWifiApEnabled is looked up by reflection. Any failure reads as "not enabled".
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            return (Boolean)method.invoke(wifiManager);
        } catch (RuntimeException|NotFoundException|NoSuchMethodException|IllegalAccessException|InvocationTargetException e) {
            log.error("Error detecting hotspot: {}", e.getMessage());
        }
        return false;
    }

    /**
     * Maps a NetworkCapabilities transport to the legacy ConnectivityManager type number. Any
     * other transport throws IllegalStateException, not NotFoundException.
     */
    @SuppressWarnings("deprecation")
    public static int toNetworkType(int type) {
        switch ( type ) {
        case NetworkCapabilities.TRANSPORT_CELLULAR:
            return ConnectivityManager.TYPE_MOBILE;

        case NetworkCapabilities.TRANSPORT_WIFI:
            return ConnectivityManager.TYPE_WIFI;

        default:
            throw new IllegalStateException("Invalid type " + type);
        }
    }

    public static boolean isCachedNetworkAvailable(Context context, ConnectionType connectionType) {
        // Filled once, on first use. Later changes show up only after another call to
        // updateAvailableNetworks.
        if ( cachedAvailability == null ) {
            updateAvailableNetworks(context);
        }

        // Only the CELLULAR and WIFI slots are ever filled. Every other ConnectionType reads null
        // here and is reported as unavailable.
        return cachedAvailability[connectionType.ordinal()] != null ?
                   cachedAvailability[connectionType.ordinal()] : false;
    }


    @SuppressWarnings("deprecation")
    public static boolean enableWifi(Context context, boolean temporarilyDisableOtherNetworks) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // If requested, turn enabled wifi off first
        if ( wifiManager != null && wifiManager.isWifiEnabled() && temporarilyDisableOtherNetworks ) {
            if ( !wifiManager.setWifiEnabled(false) ) {
                log.error("Unable to disable wifi, ignoring");
            }
        }

        // enable wifi too, in case it was disabled
        boolean isEnabled = wifiManager != null && wifiManager.setWifiEnabled(true);
        return isEnabled;
    }

    // Generic function to check for a connection type
    public static boolean isNetworkTypeConnected(Context context, int type) {
        boolean connected = false;
        try {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // A one-element holder, so that findNetworkInfo can hand back the capabilities of
                // the network it matched.
                NetworkCapabilities[] netcaps = new NetworkCapabilities[]{null};
                NetworkInfo info = findNetworkInfo(context, type, netcaps, true);
                /* Require the foreground capability if the API >= 28 */
                boolean foreground = null == netcaps[0] || Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                        || netcaps[0].hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
                log.debug("{}: connected={} info={} caps={}", type, info.isConnected(), info, netcaps[0]);
                connected = info.isConnected() && foreground;
            } else {
                NetworkInfo netInfo = getNetworkInfoOfType(context, type, true);
                connected = netInfo.isConnected();
            }
        } catch (NotFoundException e) {
            // Not connected
        }
    	return connected;
    }

    @SuppressLint("NewApi")
    public static Network getTunnelNetwork(Context context) throws NotFoundException {
        Network gone = null;

        if (isLollipop()) {
            try {
                initConnectivityManager(context);
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                    if ( linkProperties != null ) {
                        String ifName = linkProperties.getInterfaceName();
                        log.debug("tunDeviceGone: interface name: {}", ifName);
                        // Only a connected network whose interface name starts with "tun" counts.
                        // The first such network found is returned.
                        if (ifName != null && ifName.startsWith("tun") && isNetworkConnected(context, network)) {
                            gone = network;
                            break;
                        }
                    }
                }
            } catch (RuntimeException | NotFoundException e) {
                log.debug("Unable to get active network", e);
            }
        } else {
            // Pre-lollipop, assume gone
            log.info("Android {} doesn't support enumerating networks, assume tun device not present", VERSION.SDK_INT);
        }
        // Both "not found" and "cannot enumerate" end here as NotFoundException.
        if (gone == null) {
            throw new NotFoundException();
        }
        return gone;
    }

    public static boolean isNetworkConnected(Context context, Network net) {
        boolean connected = false;
        try {
            initConnectivityManager(context);
            NetworkInfo info = connectivityManager.getNetworkInfo(net);
            if (info != null) {
                connected = info.isConnected();
            }
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
        return connected;
    }

    public static String joinNames(CharSequence name1, CharSequence name2) {
        return String.format("%s %s", name1, name2);
    }

    /**
     * Return true if network related to the given connection type is connected.
     *
     * @param type ConnectionType we're interested in
     */
    public static boolean isConnected(Context context, ConnectionType type) {
        try {
            return isNetworkTypeConnected(context, toTransportType(type));
        } catch (NotFoundException e) {
            log.warn("isNetworkConnected: Unknown connection type " + type);
            return false;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String formatMccMnc(int mcc, int mnc) {
        // The MCC is padded to three digits and the MNC to at least two. For example, mcc 310 and
        // mnc 4 give "31004", while mcc 310 and mnc 410 give "310410".
        return String.format("%03d%02d", mcc, mnc);
    }

    public static boolean isMetered(
            Context context,
            ConnectionType connectionType) {
        Asserts.assertCondition(connectionType == ConnectionType.WIFI ||
                ConnectionTypeInfo.isMobileType(connectionType));
        boolean unmetered;

        // Metered state of the network of this type
        try {
            NetworkCapabilities[] netcaps = new NetworkCapabilities[]{null};
            findNetworkInfo(context, (connectionType == ConnectionType.WIFI) ?
                    ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                    netcaps,
                    true);
            unmetered = netcaps[0] != null
                    && netcaps[0].hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        } catch (NotFoundException e) {
            return false;
        }
        return !unmetered;
    }

    @SuppressLint("NewApi")
    public static List<String> getActiveMccMncs(
            Context context,
            TelephonyManager tm,
            PermissionListener permissionListener) {
        List<String> mccmncs = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (tm == null) {
                tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (tm != null) {
                // Simple implementation for Versions < LOLLIPOP_MR1
                @SuppressLint("MissingPermission") String networkOperator = tm.getNetworkOperator();
                // The network operator string is added as is, even when it is empty.
                mccmncs.add(networkOperator);
            }
        } else {
            SubscriptionManager sm = SubscriptionManager.from(context);
            SubscriptionInfo subscriptionInfo;
            List<SubscriptionInfo> activeSubscriptionInfoList;
            try {
                subscriptionInfo = getDefaultSubscriptionInfo(sm);
                activeSubscriptionInfoList = sm.getActiveSubscriptionInfoList();

                if (subscriptionInfo != null) {
                    String mccmnc = formatMccMnc(subscriptionInfo.getMcc(), subscriptionInfo.getMnc());
                    log.warn("AndroidTelephonyManager.getActiveMccMncs() Found active subscription info: " + mccmnc);
                    mccmncs.add(mccmnc);
                } else if (activeSubscriptionInfoList != null && activeSubscriptionInfoList.size() == 1) {
                    // Only a single SIM detected, return its networkOperator
                    SubscriptionInfo subInfo = activeSubscriptionInfoList.get(0);
                    String mccmnc = formatMccMnc(subInfo.getMcc(), subInfo.getMnc());
                    log.warn("AndroidTelephonyManager.getActiveMccMncs() Only 1 SIM, returning network operator " + mccmnc);
                    mccmncs.add(mccmnc);
                } else if (activeSubscriptionInfoList != null && activeSubscriptionInfoList.size() > 1) {
                    log.warn("AndroidTelephonyManager.getActiveMccMncs() Multiple SIMs detected! Cannot determine active MCC/MNC!");
                    // With several SIMs, every SIM's MCC/MNC is returned, because the active one
                    // cannot be chosen.
                    for (SubscriptionInfo subInfo : activeSubscriptionInfoList) {
                        mccmncs.add(formatMccMnc(subInfo.getMcc(), subInfo.getMnc()));
                    }
                } else {
                    log.warn("AndroidTelephonyManager.getActiveMccMncs() No valid subscription info");
                }
            } catch (SecurityException e) {
                if (permissionListener != null) {
                    permissionListener.notifyPermissionNeeded(DeviceIdProvider.PHONE_PERMISSION);
                }
                log.warn("AndroidTelephonyManager.getActiveMccMncs() Unable to get subscription info: " + e.getMessage());
                // After a SecurityException, the partial results are dropped, so the caller gets
                // an empty list.
                mccmncs.clear();
            }
        }
        return mccmncs;
    }

    public static boolean isPrivateDnsActive(Context context, ConnectionType type) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Network net = getNetworkOfType(context, type, true);
                LinkProperties linkProperties = cm.getLinkProperties(net);
                if (linkProperties != null) {
                    log.debug("Private DNS: {}", type);
                    return linkProperties.isPrivateDnsActive();
                }
            }
        } catch (NotFoundException e) {
            // This is an extra check, so we don't log a message.
        }
        return false;
    }

    /**
     * Returns the active {@link ConnectionType}, or NONE if there's no active
     * network or there was an error getting the network.
     *
     * @return The active {@link ConnectionType} or NONE
     */
    public static ConnectionType getActiveConnectionType(Context context) {
        try {
            initConnectivityManager(context);
            NetworkInfo activeNetwork = getActiveNetworkInfo(context);

            if (activeNetwork != null) {
                // Roaming takes precedence over the underlying type. A network that is active but
                // not connected is still reported, with only a warning logged.
                ConnectionType type = toConnectionType(activeNetwork.getType());
                if (!activeNetwork.isConnected()) {
                    log.warn("Active network {} not connected", type);
                }
                if (activeNetwork.isRoaming()) {
                    return ConnectionType.ROAMING;
                }
                return type;
            }
        } catch (RuntimeException | NotFoundException e) {
            log.debug("Unable to get active network", e);
        }

        log.warn("No active network");
        return ConnectionType.NONE;
    }

    /**
     * Returns true if the wifi connection is connected.
     *
     * @return true if wifi is connected
     */
    public static boolean isWifiConnected(Context context) {
        try {
            initConnectivityManager(context);
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                return true;
            }
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
        return false;
    }

    /**
     * Detects the active ConnectionType from the non-VPN networks with internet
     * capability, preferring WIFI. If there is no such network
     * ConnectionType will be NONE.
     *
     * If networks is given, its first element is set to the detected network.
     *
     * @param context
     * @return The detected ConnectionType
     */
    @SuppressWarnings("deprecation")
    public static ConnectionType detectConnectionType(Context context, Network[] networks) {
        // Cleared first, so the caller sees null when no network qualifies.
        if ( networks != null && networks.length > 0 ) {
            networks[0] = null;
        }

        ConnectionType type = ConnectionType.NONE;
        try {
            initConnectivityManager(context);

            Network[] netList = connectivityManager.getAllNetworks();
            for (Network net : netList) {
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(net);
                if ( caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    // A WIFI match ends the search. A CELLULAR match is kept, but scanning goes
                    // on, so a later WIFI network still wins. With several cellular networks, the
                    // last one seen is the one kept.
                    if ( caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ) {
                        type = ConnectionType.WIFI;
                        if ( networks != null && networks.length > 0) {
                            networks[0] = net;
                        }
                        break;
                    } else if ( caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ) {
                        type = ConnectionType.CELLULAR;
                        if ( networks != null && networks.length > 0) {
                            networks[0] = net;
                        }
                    }
                }
            }
        } catch (NotFoundException | RuntimeException e) {
            log.debug("Unable to get active network", e);
        }
        if ( type == ConnectionType.NONE ) {
            log.warn("No active network");
        } else {
            log.debug("Active network: {}", type);
        }
        return type;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.
                getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Returns the active {@link NetworkInfo}. If there is none, the info of
     * the network found by {@link #detectConnectionType} is returned.
     *
     * @param context
     * @return The active {@link NetworkInfo} or null
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo activeNetwork = null;

        try {
            initConnectivityManager(context);
            activeNetwork = connectivityManager.getActiveNetworkInfo();

            // With no active network, fall back to the first non-VPN internet network, preferring
            // WIFI. This is the same choice detectConnectionType makes.
            if (activeNetwork == null && isLollipop()) {
                log.debug("Unable to get NetworkInfo, trying all networks");
                Network[] networks = new Network[1];
                ConnectionType type = detectConnectionType(context, networks);
                if ( networks[0] != null ) {
                    activeNetwork = connectivityManager.getNetworkInfo(networks[0]);
                }

                // A detected connection type should have network info
                Asserts.assertCondition(!(activeNetwork == null && type != ConnectionType.NONE));
            }
        } catch (NotFoundException | RuntimeException e) {
            log.warn("Unable to get NetworkInfo", e);
        }

        log.debug("NetworkInfo: {}", activeNetwork);
        return activeNetwork;
    }

    public static void logNetworkDetails(boolean debug, String msg, Context context, Network network) {
        try {
            initConnectivityManager(context);

            // A null network logs the active network's info. The capabilities are still looked up
            // for null.
            logNetworkState(
                    debug,
                    msg,
                    context,
                    network,
                    network == null ? getActiveNetworkInfo(context) : connectivityManager.getNetworkInfo(network),
					connectivityManager.getNetworkCapabilities(network));

        } catch (NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static List<NetworkInterface> getNetworkInterfaces(Context context) {
        List<NetworkInterface> ifaces = new LinkedList<>();
        NetworkInterface wifiIface = null;

        try {
            wifiIface = getWifiInterface(context);
            log.debug("WiFi NetworkInterface: {}", wifiIface);
        } catch (Exception e) {
            log.debug("Error getting wifi interface", e);
        }

        // The wifi interface is used alone when it resolves. Otherwise every local interface is
        // returned.
        if (wifiIface != null) {
            ifaces.add(wifiIface);
        } else {
            try {
                // FIXME: Getting list of possible interfaces is bad because we may match
                // against unintended network interfaces! Figure out a better way to
                // avoid this, e.g. use ProcFS.
                Enumeration<NetworkInterface> ifaceList;
                ifaceList = NetworkInterface.getNetworkInterfaces();
                log.debug("Cellular NetworkInterfaces: {}", ifaceList);
                if (ifaceList != null) {
                    ifaces = Collections.list(ifaceList);
                }
            } catch (Exception e) {
                log.warn("Error getting network interfaces", e);
            }
        }

        return ifaces;
    }

    public static void logNetworkState(
            boolean debug,
            String msg,
            Context context,
            Network network,
            NetworkInfo netInfo,
            NetworkCapabilities netcaps) {
        // Nothing is logged without NetworkInfo.
        if (netInfo == null) {
            return;
        }
        if (debug && log.isDebugEnabled()) {
            log.debug(
                    "{} {}/{}: state={} dns: {} networkInfo: {} caps: {}",
                    msg,
                    netInfo.getTypeName(),
                    network,
                    netInfo.getDetailedState(),
                    getDnsServerNames(context),
                    netInfo,
					netcaps);
        } else {
            log.warn(
                    "{} {}/{}: state={} dns: {} networkInfo: {} caps: {}",
                    msg,
                    netInfo.getTypeName(),
                    network,
                    netInfo.getDetailedState(),
                    getDnsServerNames(context),
                    netInfo,
					netcaps);
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SubscriptionInfo getDefaultSubscriptionInfo(SubscriptionManager sm) {
        if (sm == null) {
            return null;
        }
        // Use default data subscription id on API level >= 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (defaultDataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                // From API 24, use the public default data subscription when it is valid. An
                // invalid id falls through to the reflection path.
                return sm.getActiveSubscriptionInfo(defaultDataSubId);
            }
        }

        // Otherwise call the hidden getDefaultDataSubId method
        try {
            // Reflection on the manager's own class for the hidden getDefaultDataSubId. Every
            // failure is logged and yields null.
            @SuppressWarnings("rawtypes")
            Class c = Class.forName(sm.getClass().getName());
            try {
                Method m = c.getMethod("getDefaultDataSubId");
                try {
                    int mDefaultDataSubId = (Integer) m.invoke(sm);
                    return sm.getActiveSubscriptionInfo(mDefaultDataSubId);
                } catch (IllegalAccessException e) {
                    log.error("AndroidTelephonyManager.getActiveSubscriptionInfo() IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    log.error("AndroidTelephonyManager.getActiveSubscriptionInfo() InvocationTargetException", e);
                }
            } catch (NoSuchMethodException e) {
                log.error("AndroidTelephonyManager.getActiveSubscriptionInfo() NoSuchMethodException: "
                        + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            log.error("AndroidTelephonyManager.getActiveSubscriptionInfo() ClassNotFoundException: " + e.getMessage());
        }
        return null;
    }

    public static void logNetworkInfo(boolean debug, String msg, Context context, NetworkInfo info) {
        if ( VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP ) {
            try {
                // From API 21, prefer logging the matching Network with its capabilities. If none
                // matches, only the info is logged.
                logNetworkDetails(debug, msg, context, getNetworkFor(context, info, true));
                return;
            } catch (NotFoundException e) {
                // Fall-through, at least log network info for debug
            }
        }

        logNetworkState(debug, msg, context, null, info, null);
    }

    public static NetworkInterface getWifiInterface(Context context) throws SocketException, UnknownHostException, NotFoundException {
        WifiInfo connectionInfo = getWifiConnectionInfo(context);
        int addr = connectionInfo.getIpAddress();
        InetAddress inaddr = toInetAddress(addr);
        return NetworkInterface.getByInetAddress(inaddr);
    }


    /**
     * Returns the BSSID of the wifi connection.
     *
     * @param context
     * @return The BSSID
     * @throws NotFoundException
     */
    public static String getBssid(Context context) throws NotFoundException {
        WifiInfo wifiInfo = getWifiConnectionInfo(context);
        return wifiInfo.getBSSID();
    }

    /**
     * Dumps the current network state for diagnostic purposes to the logs
     * if enabled in the diagnostics config.
     *
     * @param context
     */
    public static void dumpNetworkProperties(Context context, String msg) {
        if ( !MoboConfigInstance.get().getGlobal().getDiagnosticsConfig().isLogNetworkProperties() ) {
            return;
        }

        try {
            initConnectivityManager(context);
            NetworkInfo actInfo = getActiveNetworkInfo(context);
            if ( actInfo != null ) {
                log.warn("Network: active={} restrictbg={}/{} details={}",
                        actInfo.getTypeName(),
                        VERSION.SDK_INT >= VERSION_CODES.N ?
                                connectivityManager.getRestrictBackgroundStatus() : 45,
                        connectivityManager.getBackgroundDataSetting() ? "allowed" : "blocked",
                        actInfo
                );
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                log.warn(msg);
                for (Network net : connectivityManager.getAllNetworks()) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(net);
                    LinkProperties props = connectivityManager.getLinkProperties(net);
                    log.warn("Network: {}/{}: {}", net, info, props);
                }
            } else {
                log.warn("dumpNetworkProperties requires API 21 or above (current={})", VERSION.SDK_INT);
            }
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
    }

    /**
     * Returns the list of addresses associated with the given network.
     *
     * @param network The network we want addresses for
     * @return List of addresses or empty list if there are no addresses or the specified network
     * 			can't be found.
     */
    public static List<InetAddress> getNetworkAddresses(
            Context context,
            Network network) {
        List<InetAddress> addresses = new ArrayList<InetAddress>();

        try {
            initConnectivityManager(context);

            if ( VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP ) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                if ( linkProperties != null ) {
                    List<LinkAddress> linkAddrs = linkProperties.getLinkAddresses();
                    for (LinkAddress linkAddr : linkAddrs) {
                        addresses.add(linkAddr.getAddress());
                    }
                }
            }
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
        return addresses;
    }

    public static boolean hasInternetCapability(ConnectivityManager cmgr, Network net) {
        NetworkCapabilities caps = cmgr.getNetworkCapabilities(net);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * ROAMING shares the cellular transport. NONE, or any unexpected type, trips the assert when
     * assertions are active and otherwise throws NotFoundException.
     */
    public static int toTransportType(ConnectionType type) throws NotFoundException {
        switch ( type ) {
        case CELLULAR:
        case ROAMING:
            return NetworkCapabilities.TRANSPORT_CELLULAR;

        case WIFI:
            return NetworkCapabilities.TRANSPORT_WIFI;

        default:
            Asserts.assertWithMessage(type == ConnectionType.NONE, "Unexpected ConnectionType: " + type);
            throw new NotFoundException("Unsupported type: " + type);
        }
    }

    /**
     * Removes every double quote, not only the surrounding pair.
     */
    public static String stripQuotes(String ssid) {
        return (ssid != null) ? ssid.replace("\"", "") : null;
    }

    /**
     * The CELLULAR network may be a DUN network. If the given connected CELLULAR network has
     * the DUN capability, another connected cellular network is returned that isn't DUN, has
     * the same internet capability (NET_CAPABILITY_INTERNET) and is either not a VPN transport
     * or has NET_CAPABILITY_NOT_VPN.
     *
     * Other Network types are returned as is.
     *
     * @param context
     * @param net The current network
     * @param type The type (CELLULAR or WIFI)
     * @return The network to use
     */
    public static Network resolveDunNetwork(
            Context context,
            Network net,
            ConnectionType type) {

        // Only CELLULAR networks are checked for DUN. Any other type, including ROAMING, is
        // returned unchanged.
        if (type != ConnectionType.CELLULAR) {
            return net;
        }

        NetworkInfo info = null;
        NetworkCapabilities caps = null;
        Network ret = net;
        try {
            info = getNetworkInfo(context, net);
            // A network that is not connected, or has no NetworkInfo, is returned as given.
            if (!info.isConnected()) {
                return net;
            }
            // This relies on getNetworkInfo above having initialised connectivityManager.
            caps = connectivityManager.getNetworkCapabilities(net);
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN)) {
                int transType = toTransportType(type);

                // Look through all networks for a replacement
                for (Network n2 : connectivityManager.getAllNetworks()) {
                    // A network without NetworkInfo throws here. That ends the search and returns
                    // the original network.
                    NetworkInfo new_info = getNetworkInfo(context, n2);
                    if (new_info.getType() == transType && new_info.isConnected()) {
                        NetworkCapabilities new_caps = connectivityManager.getNetworkCapabilities(n2);
                        // The replacement must match the original's internet capability, must not
                        // be DUN, and must not be a VPN unless it also reports NOT_VPN.
                        if ((caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ==
                                new_caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                                !new_caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN) &&
                                (!new_caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                        new_caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))) {
                            ret = n2;
                            log.warn("Ignore DUN network={} type={}, returning network={}: networkInfo={} caps={}",
                                    net, type, ret, new_info, new_caps);
                            return ret;
                        }
                    }
                }
            }
        } catch (NotFoundException e) {
            // Return the specified network
        }
        log.info("Return same network={}: type={} networkInfo={} caps={}", net, type, info, caps);
        return ret;
    }

    public static void unregisterCallback(Context context, NetworkCallback callback) {
        try {
            initConnectivityManager(context);
            if (callback != null) {
                connectivityManager.unregisterNetworkCallback(callback);
            }
        } catch (IllegalArgumentException e) {
            // Throws IllegalArgumentException if callback was not previously registered
            // or was already unregistered.
            // Ignore if callback was not registered.
            log.trace("was callback previously registered? ", e);
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
    }

    /**
     * Asks for the display name only, with no preset TelephonyManager and no permission listener.
     */
    public static String getCarrierName(Context context) {
        return resolveCarrierName(context, null, null, false);
    }

    public static boolean requestNetwork(Context context, int transport, NetworkCallback callback, boolean unregister) {
        boolean success = true;
        try {
            initConnectivityManager(context);
            // When requested, the callback is unregistered first, so one callback is not
            // registered twice.
            if (unregister) {
                connectivityManager.unregisterNetworkCallback(callback);
            }
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // The request asks for internet capability on the single given transport.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(transport);
            NetworkRequest request = builder.build();
            connectivityManager.requestNetwork(request, callback);
        } catch (RuntimeException e) {
            log.error("Error requesting network: {}", e.getMessage());
            success = false;
        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
            success = false;
        }
        return success;
    }

    public static String resolveCarrierName(
            Context context,
            TelephonyManager tm,
            PermissionListener permissionListener,
            boolean getNameAndOperator) {
        String carrierName = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (tm == null) {
                tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (tm != null) {
                if (getNameAndOperator) {
                    carrierName = joinNames(
                            tm.getSimOperatorName(), tm.getNetworkOperator());
                } else {
                    carrierName = tm.getSimOperatorName();
                }
            }
            log.debug("getCarrierName() Version<LOLLIPOP_MR1, carrierName={}", carrierName);
        } else {
            SubscriptionManager sm = SubscriptionManager.from(context);
            SubscriptionInfo subscriptionInfo;
            List<SubscriptionInfo> activeSubscriptionInfoList;
            try {
                subscriptionInfo = getDefaultSubscriptionInfo(sm);
                activeSubscriptionInfoList = sm.getActiveSubscriptionInfoList();
                if (subscriptionInfo != null) {
                    if (getNameAndOperator) {
                        carrierName = joinNames(subscriptionInfo.getCarrierName(), subscriptionInfo.getDisplayName());
                    } else {
                        // With getNameAndOperator false, only the display name is used.
                        carrierName = subscriptionInfo.getDisplayName().toString();
                    }
                    log.debug("getCarrierName() Found active subscription info, carrierName={}", carrierName);
                } else if (activeSubscriptionInfoList != null && activeSubscriptionInfoList.size() >= 1) {
                    // No valid data subscription info, but some SIMs are installed
                    if (activeSubscriptionInfoList.size() == 1 || !getNameAndOperator) {
                        // Single SIM or only the display name is needed: just take the first subscription
                        SubscriptionInfo subInfo = activeSubscriptionInfoList.get(0);
                        if (getNameAndOperator) {
                            carrierName = joinNames(subInfo.getCarrierName(), subInfo.getDisplayName());
                        } else {
                            carrierName = subInfo.getDisplayName().toString();
                        }
                        log.warn("getCarrierName() Only 1 SIM, returning carrierName={}", carrierName);
                    } else {
                        log.debug("getCarrierName() Multiple SIMs detected! Cannot determine active carrier name!");
                        StringBuilder sb = new StringBuilder();
                        for (SubscriptionInfo subInfo : activeSubscriptionInfoList) {
                            // Each SIM's name pair is appended with no separator between SIMs.
                            sb.append(joinNames(subInfo.getCarrierName(), subInfo.getDisplayName()));
                        }
                        carrierName = sb.toString();
                    }
                } else {
                    log.warn("getCarrierName() No valid subscription info");
                }
            } catch (SecurityException e) {
                if (permissionListener != null) {
                    permissionListener.notifyPermissionNeeded(DeviceIdProvider.PHONE_PERMISSION);
                }
                log.debug("getCarrierName() Unable to get subscription info: {}", e.getMessage());
            }
        }

        // If we didn't get anything from the above fallback to simple operator name
        if (carrierName == null) {
            log.debug("getCarrierName() Fallback to using telephony manager SIM/Network operator names");
            if (tm == null) {
                tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (tm != null) {
                // Prefer simOperatorName, use the networkOperator as a backup if that isn't available.
                carrierName = tm.getSimOperatorName() != null ? tm.getSimOperatorName() : tm.getNetworkOperator();
                // An empty operator name is replaced by the localized "cellular" text.
                if ( carrierName.isEmpty() ) carrierName = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.cellular.name()); // Default text
            }
        }

        return carrierName;
    }

    public static void testCellularConnection(Context context, final SimpleCallbackAPI<Boolean> cb, final SocketManager socketManager) {
        if (cb == null) {
            log.error("isCellBlocked: called without test result handler");
            return;
        }

        try {
            initConnectivityManager(context);
            boolean blocked = false;
            if ( VERSION.SDK_INT >= VERSION_CODES.N ) {
                blocked = connectivityManager.getRestrictBackgroundStatus() ==
                        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
            }
            // Background data counts as blocked if either the per-app restriction (API 24 and
            // above) or the global background data setting says so.
            blocked = blocked || !connectivityManager.getBackgroundDataSetting();
            if ( blocked ) {
                // Background data is restricted, run a connection test
                WifiBondingConfig cfg = MoboConfigInstance.get().getGlobal().getWifiBonding();
                // Only when blocked is a real connection test run. Its result reaches cb
                // asynchronously.
                InetHelper.checkConnectivity(
                        cfg.getConnectionTestAddress(),
                        cfg.getConnectionTestPort(),
                        cfg.getConnectionTestTimeoutMS(),
                        new ProtectingSocketFactory(socketManager) {
                            @Override
                            public InetSocketAddress createAddress(Socket socket, String host, int port)
                                    throws UnknownHostException {
                                InetSocketAddress address = new InetSocketAddress(host, port);
                                // The socket connects through the protecting factory, so the test
                                // traffic does not go through the app's own tunnel.
                                protectSocket(socket, address);
                                return address;
                            }

                            @Override
                            public void configureSocket(SSLSocket socket, String host) {
                            }
                        },
                        cb);
            } else {
                // When not blocked, the callback gets FALSE at once, with no test run.
                cb.callback(Boolean.FALSE);
            }

        } catch (NotFoundException e) {
            log.warn("Error getting conn mgr: " + e.getMessage());
        }
    }

    /** A cell signal level (0-4 as getSignalLevel gives it) with its share of full strength. */
    public enum SignalLevel {
        NONE(0), POOR(25), MODERATE(50), GOOD(75), GREAT(100);

        public final int percent;

        SignalLevel(int percent) {
            this.percent = percent;
        }

        public int getPercent() {
            return percent;
        }
    }

    /** An unreadable strength counts as NONE. */
    public static SignalLevel getSignalFromStrength(Context context, SignalStrength signalStrength) {
        try {
            int level = getSignalLevel(signalStrength);
            return SignalLevel.values()[Math.max(0, Math.min(level, SignalLevel.values().length - 1))];
        } catch (NotFoundException e) {
            return SignalLevel.NONE;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getSignalLevel(SignalStrength signalStrength) throws NotFoundException {
        int level = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the platform level is returned as is, so none of the manual mapping
                // below applies there.
                level = signalStrength.getLevel();
                return level;
            }
            final boolean isGsm = signalStrength.isGsm();

            if ( isGsm ) {
                int asu = signalStrength.getGsmSignalStrength();
                // An asu of 99 means unknown. It falls through to the warning and then to the
                // NotFoundException at the end.
                if ( asu != 99 ) {
                    // asu is 0-31
                    level = (int) ((float) asu / 31.0 * 100.0);
                    // This maps the percentage onto levels 0..3. 100 gives 99/25 = 3, 48 gives
                    // 47/25 = 1, and 0 gives -1/25 = 0, because integer division truncates toward
                    // zero. This GSM path never returns level 4, unlike the CDMA and EVDO paths.
                    level = (level-1)/25;
                    return level;
                }
                log.warn("Unknown/unsupported signal strength: {}", signalStrength.toString());
            } else {
                int dbmLevel;
                int ecioLevel;

                int evdoSnr = signalStrength.getEvdoSnr();
                int dbm = signalStrength.getCdmaDbm();
                int cdmaEcio = signalStrength.getCdmaEcio();

                // An EVDO SNR of -1 means it is not available. In that case the CDMA dBm and Ec/Io
                // are each mapped to 0..4 and the weaker of the two wins.
                if (evdoSnr == -1) {
                    // No EVDO SNR, use the lower of the CDMA dBm and Ec/Io levels
                    if (dbm >= -75) {
                        dbmLevel = 4;
                    } else if (dbm >= -85) {
                        dbmLevel = 3;
                    } else if (dbm >= -95) {
                        dbmLevel = 2;
                    } else if (dbm >= -100) {
                        dbmLevel = 1;
                    } else {
                        dbmLevel = 0;
                    }

                    // Ec/Io
                    if (cdmaEcio >= -90) {
                        ecioLevel = 4;
                    } else if (cdmaEcio >= -110) {
                        ecioLevel = 3;
                    } else if (cdmaEcio >= -130) {
                        ecioLevel = 2;
                    } else if (cdmaEcio >= -150) {
                        ecioLevel = 1;
                    } else {
                        ecioLevel = 0;
                    }
                    // For example, dbm -80 gives dbmLevel = 3 and Ec/Io -120 gives ecioLevel = 2, so
                    // the reported level is 2.
                    level = (dbmLevel < ecioLevel) ? dbmLevel : ecioLevel;
                } else {
                    // Any SNR of 0 or below other than -1 matches none of these branches and keeps
                    // level 0.
                    if (evdoSnr >= 7) {
                        level = 4;
                    } else if (evdoSnr == 5 || evdoSnr == 6) {
                        level = 3;
                    } else if (evdoSnr == 3 || evdoSnr == 4) {
                        level = 2;
                    } else if (evdoSnr == 1 || evdoSnr == 2) {
                        level = 1;
                    }
                }
                return level;
            }
        } catch ( Exception e ) {
            log.error("Error getting signal strength: " + e.getMessage());
        }

        // Reached only when the GSM asu is 99 or when reading the signal strength threw.
        throw new NotFoundException("Unknown/unsupported signal strength");
    }

    /**
     * Gets the description of an android network type.
     * @param type Android network type
     * @return The string for this network type, or "UNKNOWN" if unknown.
     */
    public static String getNetworkDescription(Context context, int type) {
        String desc = null;
        try {
            desc = describeNetworkType(
                    context,
                    toConnectionType(type),
                    null,
                    false);
        } catch (NotFoundException e) {
            // Legacy types that toConnectionType does not map are described as "UNKNOWN".
            desc = "UNKNOWN";
        }
        return desc;
    }

    /**
     * Description of the network of the given connection type.
     *
     * @param context Application context
     * @param type ConnectionType to describe
     * @param subtype Network subtype, or null to look it up
     * @param securityHolder If specified then the security type is set here.
     * @param verbose Passed to the wifi security lookup
     */
    @SuppressLint("MissingPermission")
    public static String describeNetwork(Context context, ConnectionType type, Integer subtype
            , SecurityType[] securityHolder, boolean verbose) {
        SecurityType security = SecurityType.UNKNOWN;

        try {
            if (type == ConnectionType.WIFI) {
                // Without location permission, every wifi network is reported as NON_SECURED.
                // securityHolder then receives UNKNOWN.
                if (!WifiUtils.hasLocationPermission(context, null)) {
                    // If we are missing any of the permissions then we treat all networks as if non-secured
                    // but keep our reported ConnectionType as WIFI.
                    log.debug("missing permissions treat all wifi as NON_SECURED");
                    return SecurityState.NON_SECURED.toString();
                }
                security = WifiUtils.getWifiSecurity(context, type, verbose);
                SecurityState sstate = security.isSecured() ? SecurityState.SECURED : SecurityState.NON_SECURED;
                return sstate.toString();
            }

            // Everything other than WIFI is given NOT_APPLICABLE as its security type.
            security = SecurityType.NOT_APPLICABLE;

            // Subtype unknown, look it up
            if (subtype == null) {
                int state = TelephonyManager.DATA_UNKNOWN;
                subtype = TelephonyManager.NETWORK_TYPE_UNKNOWN;

                try {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    state = tm.getDataState();
                    // From API 29, the data network type needs the phone permission. Without it,
                    // the subtype stays unknown and the NetworkInfo path below is tried.
                    if ( VERSION.SDK_INT >= VERSION_CODES.Q) {
                        if ( ContextCompat.checkSelfPermission(context, DeviceIdProvider.PHONE_PERMISSION)
                                == PackageManager.PERMISSION_GRANTED ) {
                            try {
                                subtype = tm.getDataNetworkType();
                            } catch (SecurityException | UnsupportedOperationException e) {
                                // Ignore the exception and drop down to code below that will try network info
                            }
                        }
                    } else {
                        subtype = tm.getNetworkType();
                    }

                    // Failed to identify phone connection type, try the network info
                    if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        try {
                            int trans = toTransportType(type);
                            NetworkInfo info = null;
                            NetworkInfo active = getActiveNetworkInfo(context);
                            if (active != null && active.getType() == trans) {
                                info = active;
                            } else {
                                info = getNetworkInfoOfType(context, trans, true);
                            }
                            subtype = info.getSubtype();
                        } catch (NotFoundException e) {
                            log.debug("Error getting network info for {}: {}", type, e.getMessage());
                        }
                    }
                } catch (RuntimeException e) {
                    assertWithMessageFailed();
                }

                return NetworkStrings.networkTypeName(state, subtype);
            }

            // When the caller supplies a subtype, the network is described as connected.
            return NetworkStrings.networkTypeName(TelephonyManager.DATA_CONNECTED, subtype);
        } finally {
            // Runs on every return path, so securityHolder always gets the type decided so far.
            if ( securityHolder != null && securityHolder.length > 0 ) {
                securityHolder[0] = security;
            }
        }
    }

    private static void assertWithMessageFailed() {
        Asserts.assertWithMessage(false, "Shouldn't happen if above code is correct");
    }

    /**
     * Description of the network of the given connection type.
     *
     * @param context Application context
     * @param type ConnectionType to describe
     * @param securityHolder If specified then the security type is set here.
     * @param verbose Passed to the wifi security lookup
     */
    public static String describeNetworkType(Context context, ConnectionType type,
                                             SecurityType[] securityHolder, boolean verbose) {
        return describeNetwork(context, type, null, securityHolder, verbose);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isReachable(ConnectionType connectionType, InetAddress ip) throws NotFoundException {
        // A null type means the connection type currently recorded in connectionSettings.
        if (connectionType == null) {
            connectionType = connectionSettings.getNetworkState().getType();
        }
        // Every mobile type is checked against the CELLULAR network.
        if (ConnectionTypeInfo.isMobileType(connectionType)) {
            connectionType = ConnectionType.CELLULAR;
        }

        // Throws NotFoundException when no connected internet network of this type exists.
        Network net = getNetworkOfType(context, connectionType, true);
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            throw new NotFoundException("Unable to get ConnectivityManager");
        }

        LinkProperties linkProperties = cm.getLinkProperties(net);
        if (linkProperties == null) {
            throw new NotFoundException("Unable to get LinkProperties");
        }

        // An address counts as reachable when any route on that network's link matches it. No
        // packets are sent.
        for (RouteInfo route : linkProperties.getRoutes() ) {
            if (route.matches(ip)) {
                log.debug("isRoutable: {} matches {}/{}", ip, connectionType, route);
                return true;
            }
        }

        log.debug("isRoutable: {} not routable on {}", ip, connectionType);
        return false;
    }
}
