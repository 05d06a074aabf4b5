package com.velledex.agent.messaging.model;

/**
 * A network access point (Wi-Fi network or cell) the device has seen, and where.
 */
public class NetworkAccessPointFromClient {

    private String apType;
    private String networkAccessPointId;
    private String networkId;
    private String cellType;
    private Double latitude;
    private Double longitude;
    private String moreInfoClient;

    public String getApType() { return apType; }
    public void setApType(String apType) { this.apType = apType; }
    public String getNetworkAccessPointId() { return networkAccessPointId; }
    public void setNetworkAccessPointId(String id) { this.networkAccessPointId = id; }
    public String getNetworkId() { return networkId; }
    public void setNetworkId(String networkId) { this.networkId = networkId; }
    public String getCellType() { return cellType; }
    public void setCellType(String cellType) { this.cellType = cellType; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public String getMoreInfoClient() { return moreInfoClient; }
    public void setMoreInfoClient(String moreInfoClient) { this.moreInfoClient = moreInfoClient; }
}
