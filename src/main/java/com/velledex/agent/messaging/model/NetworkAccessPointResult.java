package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * postNetworkAccessPoints item.
 */
public class NetworkAccessPointResult extends Message {

    private static final long serialVersionUID = 1L;

    private List<NetworkAccessPointFromClient> networkAccessPointList;

    public List<NetworkAccessPointFromClient> getNetworkAccessPointList() { return networkAccessPointList; }
    public void setNetworkAccessPointList(List<NetworkAccessPointFromClient> list) { this.networkAccessPointList = list; }
}
