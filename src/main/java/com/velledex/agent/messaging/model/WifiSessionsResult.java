package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * postWifiSessions item: daily Wi-Fi session counts per network.
 */
public class WifiSessionsResult extends Message {

    private static final long serialVersionUID = 1L;

    private List<WifiSessionsFromClient> wifiSessionsList;

    public List<WifiSessionsFromClient> getWifiSessionsList() { return wifiSessionsList; }
    public void setWifiSessionsList(List<WifiSessionsFromClient> list) { this.wifiSessionsList = list; }
}
