package com.velledex.agent.messaging.model;

/**
 * A Wi-Fi dead zone: where the device had to switch from a network to cellular.
 */
public class DeadZoneFromClient {

    private String bssid;
    private String ssid;
    private long sessionDate;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Long primarySwitchesToCell;

    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public long getSessionDate() { return sessionDate; }
    public void setSessionDate(long sessionDate) { this.sessionDate = sessionDate; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public Double getAltitude() { return altitude; }
    public void setAltitude(Double altitude) { this.altitude = altitude; }
    public Long getPrimarySwitchesToCell() { return primarySwitchesToCell; }
    public void setPrimarySwitchesToCell(Long primarySwitchesToCell) { this.primarySwitchesToCell = primarySwitchesToCell; }
}
