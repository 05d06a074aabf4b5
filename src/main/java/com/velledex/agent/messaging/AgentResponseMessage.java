/*
 * Holds the outcome of handling an agent request: a numeric response code, an optional
 * AgentMessage body, and optional identifiers and credentials. getHeaders turns the identifier
 * fields that are set into a map keyed by AgentResponseHeader tokens, so callers set fields first
 * and read the headers afterwards. The code and body travel outside that map.
 */
package com.velledex.agent.messaging;

import com.velledex.agent.messaging.model.AgentMessage;

import java.util.HashMap;
import java.util.Map;

public class AgentResponseMessage {
    private String agentGuid;
    private Long agentOid;
    private AgentMessage body;
    private String bokuKey;
    private String dishClientId;
    private String dishClientSecret;
    /**
     * Boxed so that null means not reported; only a non-null value reaches the headers.
     */
    private Boolean isUpdated;
    /**
     * Primitive, so it reads 0 until setResponseCode is called.
     */
    private int responseCode;
    private String sprintClientId;
    private String sprintClientSecret;

    public String getAgentGuid() {
        return agentGuid;
    }

    public Long getAgentOid() {
        return agentOid;
    }

    public AgentMessage getBody() {
        return body;
    }

    public String getBokuKey() {
        return bokuKey;
    }

    public String getDishClientId() {
        return dishClientId;
    }

    public String getDishClientSecret() {
        return dishClientSecret;
    }

    /**
     * Builds a new map on each call that holds only the non-null fields. Later setter calls show
     * up on the next call, and changes to a returned map do not touch this object. Values keep
     * their types: updated is a Boolean and agentOid a Long.
     */
    public Map<String, Object> getHeaders() {
        Map<String, Object> responseHeaders = new HashMap();

        if (isUpdated != null) {
            responseHeaders.put(AgentResponseHeader.UPDATED.getToken(), isUpdated);
        }

        if (agentGuid != null) {
            responseHeaders.put(AgentResponseHeader.AGENT_GUID.getToken(), agentGuid);
        }

        // An id must be positive to be sent: 0 or -5 is left out just like null, while 17 goes in
        // as agentOid.
        if ((agentOid != null) && (agentOid > 0)) {
            responseHeaders.put(AgentResponseHeader.AGENT_OID.getToken(), agentOid);
        }

        if (sprintClientId != null) {
            responseHeaders.put(AgentResponseHeader.SPRINT_CLIENT_ID.getToken(), sprintClientId);
        }

        if (sprintClientSecret != null) {
            responseHeaders.put(AgentResponseHeader.SPRINT_CLIENT_SECRET.getToken(), sprintClientSecret);
        }

        if (bokuKey != null) {
            responseHeaders.put(AgentResponseHeader.BOKU_KEY.getToken(), bokuKey);
        }

        if (dishClientId != null) {
            responseHeaders.put(AgentResponseHeader.DISH_CLIENT_ID.getToken(), dishClientId);
        }

        if (dishClientSecret != null) {
            responseHeaders.put(AgentResponseHeader.DISH_CLIENT_SECRET.getToken(), dishClientSecret);
        }

        // With nothing set, the map is empty, not null.
        return responseHeaders;
    }

    public Boolean getIsUpdated() {
        return isUpdated;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getSprintClientId() {
        return sprintClientId;
    }

    public String getSprintClientSecret() {
        return sprintClientSecret;
    }

    public void setAgentGuid(String aGuid) {
        agentGuid = aGuid;
    }

    public void setAgentOid(Long aOid) {
        agentOid = aOid;
    }

    public void setBody(AgentMessage message) {
        body = message;
    }

    public void setBokuKey(String bKey) {
        bokuKey = bKey;
    }

    public void setDishClientId(String dishId) {
        dishClientId = dishId;
    }

    public void setDishClientSecret(String dishSecret) {
        dishClientSecret = dishSecret;
    }

    public void setIsUpdated(Boolean updated) {
        isUpdated = updated;
    }

    public void setResponseCode(int code) {
        responseCode = code;
    }

    public void setSprintClientId(String sprintId) {
        sprintClientId = sprintId;
    }

    public void setSprintClientSecret(String sprintSecret) {
        sprintClientSecret = sprintSecret;
    }
}
