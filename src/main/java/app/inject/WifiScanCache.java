/*
 * Keeps one shared map from BSSID to the latest Wi-Fi ScanResult, so the scan entry for the
 * current connection can be found. refreshScanResults refills the map from WifiManager and
 * getScanResultForConnection reads it, both under the same lock. A lookup before any successful
 * refresh finds nothing.
 */
package app.inject;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.foreground.NetworkHelper;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public enum WifiScanCache {

    INSTANCE;

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(WifiScanCache.class.getName());

    public final Object lock = new Object();

    public final Map<String,ScanResult> scanResultsByBssid = new HashMap<>();

    public boolean enabled = true;

    WifiScanCache(){}

    public boolean isEnabled(){
        return enabled;
    }

    /**
     * A missing BSSID, including an empty cache, raises NotFoundException rather than returning
     * null, so callers can refresh and retry.
     */
    public ScanResult getScanResultForConnection(WifiInfo currentConnection) throws NotFoundException {
        ScanResult scanResult;
        synchronized(lock){
            scanResult = scanResultsByBssid.get(currentConnection.getBSSID());
        }
        if(scanResult == null){
            throw new NotFoundException("No ScanResult for " + currentConnection);
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("Found ScanResult: currentConnection={} scanResult={}", currentConnection.getSSID(), scanResult);
        }
        return scanResult;
    }

    /**
     * Returns null, not an empty list, when fetching is disabled, when the Wi-Fi permission check
     * fails, or when the platform throws SecurityException.
     */
    public final List<ScanResult> getScanResults(Context context, WifiManager wifiManager) {
        if(enabled && NetworkHelper.hasWifiPermissions(context)){
            try {
                return wifiManager.getScanResults();
            }catch(SecurityException e){
                LOG.warn("No permission for getScanResults");
            }
        }
        return null;
    }

    public void refreshScanResults(Context context){
        // The new map is filled outside the lock and swapped in under it, so readers never see a
        // half-filled set. When two scan entries share a BSSID, the later one in the list wins.
        Map<String,ScanResult> newScanResultsByBssid = new HashMap<>();
        if(context != null){
            final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = getScanResults(context, wifiManager);
            // A null list keeps the old entries, so a disabled or denied refresh leaves stale
            // data; an empty list, by contrast, clears the cache.
            if(scanResults != null) {
                for(ScanResult scanResult : scanResults){
                    if(LOG.isDebugEnabled()){
                        LOG.debug("WifiScanResults: SSID={} scanResult={}", scanResult.SSID, scanResult);
                    }
                    newScanResultsByBssid.put(scanResult.BSSID, scanResult);
                }
                synchronized(lock){
                    scanResultsByBssid.clear();
                    scanResultsByBssid.putAll(newScanResultsByBssid);
                }
            }
        }
    }

    /**
     * Turns fetching of scan results on or off
     *
     * @param enabled true to enable, false to disable
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
