/*
 * Takes a one-time snapshot of device connectivity and answers NetworkStatus queries from it. The
 * constructor reads the active NetworkInfo through NetworkHelper, the WifiManager with its current
 * WifiInfo and supplicant state, and the TelephonyManager. It also keeps the state argument when
 * that argument is an Intent. Most later calls read these stored fields instead of asking the
 * system again, so an instance reflects the moment it was built. The exceptions are isWifiEnabled,
 * isWifiApEnabled and the telephony part of isRoaming, which call the managers live. A null
 * NetworkInfo is treated as no network, and the VPN checks read the network info carried as an
 * extra in the kept Intent.
 */
package app.vpn.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import app.foreground.NetworkHelper;
import app.permission.PermissionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;

/**
 * This is a helper class that implements NetworkStatus
 * interface and examines the global Wifi status
 */
public class NetworkStateInfo implements NetworkStatus {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(NetworkStateInfo.class.getSimpleName());

    /**
     * Active network at construction time. It is null when there is none, and the queries then
     * return false, NONE or -1.
     */
    public final NetworkInfo networkInfo;
    public final TelephonyManager telephonyManager;
    /**
     * Set only when the constructor's state argument is an Intent. Otherwise it stays null, and
     * hasIntent and both VPN checks return false.
     */
    public Intent intent;
    /**
     * Read once from wifiInfo in the constructor. All three isSupplicant checks and
     * getSupplicantStateName compare against or print this value.
     */
    public final SupplicantState supplicantState;
    public final WifiManager wifiManager;
    public final Context context;
    /**
     * Reflective handle to WifiManager.isWifiApEnabled, or null when the lookup failed.
     */
    public Method wifiApMethod;
    public final WifiInfo wifiInfo;

    /**
     * The WifiManager comes from the application context, not the passed context.
     * getConnectionInfo must return an object here, because its supplicant state is read without a
     * null check.
     */
    @SuppressLint("MissingPermission")
    public NetworkStateInfo(Context context, Object state) {
        this.context = context;
        //This is the generic network info object
        networkInfo = NetworkHelper.getActiveNetworkInfo(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        supplicantState = wifiInfo.getSupplicantState();
        // Any other state object, including null, leaves intent null.
        if (state instanceof Intent) {
            intent = (Intent) state;
        }
        try {
            // Looked up by reflection; if the method is missing the field stays null and
            // isWifiApEnabled returns false.
            wifiApMethod = WifiManager.class.getMethod("isWifiApEnabled");
        } catch (NoSuchMethodException e) {
            logger.error("Unable to get WifiManager.isWifiApEnabled method", e);
        }
    }

    @Override
    public boolean hasActiveNetwork() {
        return networkInfo != null;
    }

    @Override
    public boolean isRoaming() {
        // Roaming is reported if either the active network info or the telephony service says so.
        // The network info is checked first, and a null telephony manager is skipped.
        if (networkInfo != null && networkInfo.isRoaming()) {
            return true;
        } else if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isWifiApEnabled() {
        boolean result = false;
        if (wifiApMethod != null) {
            try {
                // invoke returns the boxed Boolean from WifiManager, and a null result leaves the
                // answer false.
                Object obj = wifiApMethod.invoke(wifiManager);
                if (obj != null) {
                    result = ((Boolean) obj);
                }
            } catch (RuntimeException | InvocationTargetException | IllegalAccessException e) {
                // Any invocation failure yields false. The log level depends on whether
                // ACCESS_WIFI_STATE is granted: error when it is, info when it is not.
                if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                    logger.error("Error getting wifi ap state: {}", e.getMessage());
                } else {
                    logger.info("No permission to get wifi ap state: {}", e.getMessage());
                }
            }
        }
        return result;
    }

    @Override
    public String getNetworkName() {
        // With no active network this returns the enum name NONE. Otherwise it returns the
        // platform type name, for example WIFI or MOBILE.
        return (networkInfo == null) ? ConnectionType.NONE.name() : networkInfo.getTypeName();
    }

    @Override
    public boolean isSupplicantUninitialized() {
        return supplicantState == SupplicantState.UNINITIALIZED;
    }

    @Override
    public boolean isNetworkBlocked() {
        // Compares the detailed state, not the coarse State. No active network counts as not
        // blocked.
        return networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }

    @Override
    public boolean isWifiConnected() {
        // Requires a Wi-Fi-type network that is also connected, so an active Wi-Fi network that is
        // still connecting gives false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
    }

    @Override
    public int getNetworkType() {
        // -1 stands for no active network. getConnectionType maps the same value to NONE.
        return (networkInfo == null) ? -1 : networkInfo.getType();
    }

    @Override
    public boolean hasIntent() {
        return intent != null;
    }

    @Override
    public ConnectionType getConnectionType() {
        if (networkInfo == null) {
            return ConnectionType.NONE;
        }

        // Ethernet is reported as WIFI, so callers cannot tell the two apart from the returned
        // ConnectionType.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.CELLULAR;
            // A type of -1 maps to NONE without logging, unlike the unmapped types below.
            case -1:
                return ConnectionType.NONE;
            default:
                // Any other network type is reported as NONE.
                logger.info("Unmapped network type: {}", networkInfo.getType());
                return ConnectionType.NONE;
        }
    }

    @Override
    public boolean isNetworkConnected() {
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public String getSupplicantStateName() {
        // Returns the enum constant's name, for example COMPLETED.
        return supplicantState.toString();
    }

    @Override
    public boolean isVpnDisconnected() {
        boolean result = false;
        if (intent != null) {
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A VPN network info in the intent must be disconnected; a missing extra yields
            // false.
            result = netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_VPN &&
                    netInfo.getState() == NetworkInfo.State.DISCONNECTED;
        }
        return result;
    }

    @Override
    public boolean isSupplicantCompleted() {
        return supplicantState == SupplicantState.COMPLETED;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public boolean isSupplicantAssociated() {
        return supplicantState == SupplicantState.ASSOCIATED;
    }

    @Override
    public boolean isVpnNetworkEvent() {
        if (intent != null) {
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A VPN network info in the intent returns true whatever its state.
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_VPN)
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The type shows UNKNOWN without an active network. The boolean parts reuse the query
        // methods, so they match what callers see.
        return "networkState[" +
                " type=" + (networkInfo == null ? "UNKNOWN" : networkInfo.getTypeName()) +
                " active=" + hasActiveNetwork() +
                " connected=" + isNetworkConnected() +
                " blocked=" + isNetworkBlocked() +
                " networkInfo=" + networkInfo +
                "]";
    }
}
