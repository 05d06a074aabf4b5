package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * postDeadZones item.
 */
public class DeadZoneResult extends Message {

    private static final long serialVersionUID = 1L;

    private List<DeadZoneFromClient> deadZoneList;

    public List<DeadZoneFromClient> getDeadZoneList() { return deadZoneList; }
    public void setDeadZoneList(List<DeadZoneFromClient> deadZoneList) { this.deadZoneList = deadZoneList; }
}
