/*
 * Static Wi-Fi helpers that join a named open network, pick open networks out of scan results,
 * report the current connection as JSON and classify security from a ScanResult's capability
 * string. getWifiSecurity matches the current connection's BSSID against WifiScanCache and can
 * refresh that cache once on a miss. getOpenNetworkSsids and getSecurityType test the same WPA2,
 * WPA and WEP markers, so a network counted as open by the first is UNKNOWN to the second. The
 * remaining methods format device names, check location permissions and scale RSSI to a
 * percentage.
 */
package app.inject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.AgentSettings;
import app.foreground.NetworkHelper;
import app.permission.PermissionModule;
import app.permission.PermissionPromptStrategy;
import app.permission.PermissionUtils;
import app.settings.SecurityType;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class WifiUtils {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(WifiUtils.class.getName());

    /**
     * Returns false at once when Wi-Fi is already connected, without showing the toast. Otherwise
     * the result only says whether WifiManager.reconnect() accepted the request, not that the link
     * came up.
     */
    public static boolean connectToWifi(Context context, String ssidToConnect, String notificationMessageI, VpnBase service) {

        if (NetworkHelper.isWifiConnected(context)) return false;

        boolean connectionInitiated = false;

        service.showToast(notificationMessageI, 1);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        int addedNetwork = -1;
        for (WifiConfiguration wifiConfiguration : NetworkHelper.getConfiguredWifiNetworks(context)) {

            String ssid = wifiConfiguration.SSID;
            // WifiConfiguration stores SSIDs wrapped in double quotes, so a requested Guest must
            // match the stored "Guest" with its quotes. Every matching entry is enabled and
            // reconnected, and the result of the last reconnect is the one returned.
            if (ssid != null && ssid.equals("\"" + ssidToConnect + "\"")) {
                addedNetwork = wifiConfiguration.networkId;
                wifiManager.enableNetwork(addedNetwork, true);
                connectionInitiated = wifiManager.reconnect();
            }
        }

        // When no saved entry matched, a new open network with key management NONE is added.
        // addNetwork returns -1 on failure, and then nothing is enabled and false is returned.
        if (addedNetwork == -1) {
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = "\"" + ssidToConnect + "\"";
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            addedNetwork = wifiManager.addNetwork(wifiConfiguration);
            if (addedNetwork > -1) {
                LOG.warn("WIFIBOOSTSCAN: SSID: {} added to network as: {}", ssidToConnect, addedNetwork);
                wifiManager.enableNetwork(addedNetwork, true);
                connectionInitiated = wifiManager.reconnect();
            } else {
                LOG.warn("WIFIBOOSTSCAN: Failed to add to network");
            }
        }

        return connectionInitiated;
    }

    public static String[] getOpenNetworkSsids(List<ScanResult> scanResults, Context context) {
        List<String> ssidsToReturn = new ArrayList<>();

        // A signal must be strictly above the configured threshold: with a threshold of -80, a
        // result at -80 dBm is dropped and one at -79 is kept.
        final int minLevel = MoboConfigInstance.get().getGlobal().getOpenWifiDetectionConfig().getThreshold();

        for (ScanResult scanResult : scanResults) {
            String capabilities = scanResult.capabilities.toUpperCase();

            // Networks with an empty SSID are skipped, and a capability string mentioning WPA,
            // WPA2 or WEP excludes the network, leaving open ones such as "[ESS]". A duplicate
            // SSID seen from several access points appears once per access point.
            if (!scanResult.SSID.isEmpty() &&
                    !capabilities.contains("WPA2") &&
                    !capabilities.contains("WPA") &&
                    !capabilities.contains("WEP") &&
                    scanResult.level > minLevel) {
                LOG.warn("WIFIBOOSTSCAN: candidate ssid: {}", scanResult.SSID);
                ssidsToReturn.add(scanResult.SSID);
            }
        }

        return ssidsToReturn.toArray(new String[ssidsToReturn.size()]);
    }

    /**
     * captiveNetworkName is used as a format string with the current SSID as its argument; a null or
     * empty SSID falls back to uniqueDeviceName.
     */
    public static String formatDeviceName(String captiveNetworkName, AgentSettings ssidPrefs, String uniqueDeviceName) {

        String ssid = ssidPrefs.getCurrentSsid();
        String deviceName;

        if (ssid != null && !ssid.isEmpty()) {
            // For example, a format of "%s-device" with the SSID Guest gives "Guest-device".
            deviceName = String.format(captiveNetworkName, ssid);
        } else {
            deviceName = uniqueDeviceName;
        }

        return deviceName;
    }

    @SuppressLint("HardwareIds")
    public static String getWifiInfoString(Context context) {
        // Returns null when the context is null, when no WifiManager is available, or when there
        // is no connection info.
        String wifiInfoString = null;
        if(context != null){
            Gson jsonSerializer = new GsonBuilder().create();
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if(wifiManager!=null){
                wifiInfo = wifiManager.getConnectionInfo();
            }
            if(wifiInfo != null){
                // From API 28 (P) on, only six chosen getters are serialized, through a map; on
                // older releases Gson serializes the WifiInfo object's fields by reflection.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    Map<String,Object> wifiInfoMap = new HashMap<>();
                    wifiInfoMap.put("mBSSID", wifiInfo.getBSSID());
                    wifiInfoMap.put("mLinkSpeed", wifiInfo.getLinkSpeed());
                    wifiInfoMap.put("mMacAddress", wifiInfo.getMacAddress());
                    wifiInfoMap.put("mNetworkId", wifiInfo.getNetworkId());
                    wifiInfoMap.put("mRssi", wifiInfo.getRssi());
                    wifiInfoMap.put("mSupplicantState", wifiInfo.getSupplicantState());
                    wifiInfoString = jsonSerializer.toJson(wifiInfoMap);
                }else{
                    wifiInfoString = jsonSerializer.toJson(wifiInfo);
                }
                LOG.warn("wifiInfoString={}", wifiInfoString);
            }
        }
        return wifiInfoString;
    }

    /**
     * Extract the current Wi-Fi security sub-type (WPA vs WPA2 vs ...)
     *
     * @param context current context
     * @param connectionType connection type (for short-circuit)
     * @param refreshScanResults if there is Scan result cache miss, refresh scan results and try again
     * @return current Wi-Fi security sub-type
     */
    public static SecurityType getWifiSecurity(Context context, ConnectionType connectionType, boolean refreshScanResults) {
        // A Wi-Fi connection with no context, connection info or scan entry leaves UNKNOWN; other
        // connection types get NOT_APPLICABLE without touching WifiManager.
        SecurityType securityType = SecurityType.UNKNOWN;
        if (connectionType== ConnectionType.WIFI) {
            if(context != null){
                WifiManager wifiManager = (WifiManager) (context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiInfo != null){
                    ScanResult scanResult = null;
                    try {
                        scanResult = WifiScanCache.INSTANCE.getScanResultForConnection(wifiInfo);
                    } catch (NotFoundException e) {
                        // Only one refresh and retry is made; a second miss is logged and the
                        // result stays UNKNOWN.
                        if(refreshScanResults){
                            LOG.debug("refreshScanResults");
                            WifiScanCache.INSTANCE.refreshScanResults(context);
                            try {
                                scanResult = WifiScanCache.INSTANCE.getScanResultForConnection(wifiInfo);
                            } catch (NotFoundException e2) {
                                // still no result
                                LOG.warn("No scan results for connection "+wifiInfo);
                            }
                        }
                    }
                    if (scanResult!=null) {
                        securityType = getSecurityType(scanResult);
                    }
                }
            }
        } else {
            securityType = SecurityType.NOT_APPLICABLE;
        }

        if(LOG.isDebugEnabled()){
            LOG.debug("Wifi security sub-type: "+securityType);
        }

        return securityType;
    }

    public static boolean hasLocationPermission(Context context, SettingsStore2 settingsStore) {
        PermissionPromptStrategy permissionPromptStrategy = PermissionModule.INSTANCE.getFactory().createStrategy(context, settingsStore);
        boolean fineLocation = permissionPromptStrategy.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone decides the answer when PermissionUtils.isAboveApi28() is false;
        // when it is true, background location must also be granted.
        if(!PermissionUtils.isAboveApi28()) {
            return fineLocation;
        }
        return fineLocation && permissionPromptStrategy.isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static SecurityType getSecurityType(ScanResult scanResult) {
        SecurityType securityType = SecurityType.UNKNOWN;
        if(scanResult != null && scanResult.capabilities != null){
            String capabilities = scanResult.capabilities.toUpperCase();
            // WPA2 is tested before WPA because "WPA2" contains "WPA"; reversing the order would
            // report every WPA2 network as WPA. For example, "[WPA2-PSK-CCMP][ESS]" gives WPA2,
            // while "[ESS]" stays UNKNOWN.
            if(capabilities.contains("WPA2")){
                securityType = SecurityType.WPA2;
            }
            else if (capabilities.contains("WPA")){
                securityType = SecurityType.WPA;
            }
            else if (capabilities.contains("WEP")){
                securityType = SecurityType.WEP;
            }
        }
        return securityType;
    }

    /**
     *
     * Map the raw RSSI value to a value between 0 and 100.
     *
     * @param rssi raw RSSI value
     * @return RSSI percentage (0-100, inclusive)
     */
    public static int rssiToPercent(int rssi){
        final int minimum = -90;
        final int maximum = -55;
        if(rssi<=minimum){
            return 0;
        }else if(rssi>=maximum){
            return 100;
        }else{
            // A linear scale over the 35 dB span, truncated to an int: -70 gives 99*20/35 = 56.57,
            // which becomes 56. The highest in-range input, -56, gives 96, so results jump from 96
            // to 100 at -55 and 97 to 99 never occur.
            return (int)(99.0f * (rssi - minimum)/(maximum - minimum));
        }
    }
}
