package app.stats.report;

/**
 * One location report from the DNS stats collector: whether Wi-Fi was the network, the network's
 * two names (kept as the dead zone's ssid and bssid) and the position with its accuracy. The
 * DataUsageAggregator files the Wi-Fi ones into wifi_dead_zones.
 */
public class TimingSample {
    public final boolean wifi;
    public final String ssid;
    public final String bssid;
    public final double latitude;
    public final double longitude;
    public final double accuracy;
    public final long timestamp;

    public TimingSample(boolean wifi, String ssid, String bssid, double latitude, double longitude, double accuracy) {
        this.wifi = wifi;
        this.ssid = ssid;
        this.bssid = bssid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isWifi() {
        return wifi;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
