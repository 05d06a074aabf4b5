package com.velledex.agent.messaging.model;

import java.util.Map;

/**
 * An authentication realm the console hands the agent (realms task); kept encrypted on the device.
 */
public class AgentAuthForClient {

    private String realm;
    private Map<String, Object> propertyMap;

    public String getRealm() { return realm; }
    public void setRealm(String realm) { this.realm = realm; }
    public Map<String, Object> getPropertyMap() { return propertyMap; }
    public void setPropertyMap(Map<String, Object> propertyMap) { this.propertyMap = propertyMap; }
}
