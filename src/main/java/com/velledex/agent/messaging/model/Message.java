package com.velledex.agent.messaging.model;

import java.io.Serializable;

/**
 * Base of every record the agent posts to the management console: the agent it comes from and
 * the time it refers to.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private String agentGuid;
    private long serverDateTimeMillis;

    public String getAgentGuid() {
        return agentGuid;
    }

    public void setAgentGuid(String agentGuid) {
        this.agentGuid = agentGuid;
    }

    public long getServerDateTimeMillis() {
        return serverDateTimeMillis;
    }

    public void setServerDateTimeMillis(long serverDateTimeMillis) {
        this.serverDateTimeMillis = serverDateTimeMillis;
    }
}
