package com.velledex.agent.messaging.model;

/**
 * The agent's identity as the console holds it, sent with each agent message.
 */
public class AgentConfig {

    private long agentOid;
    private String baseGuid;

    public long getAgentOid() { return agentOid; }
    public void setAgentOid(long agentOid) { this.agentOid = agentOid; }
    public String getBaseGuid() { return baseGuid; }
    public void setBaseGuid(String baseGuid) { this.baseGuid = baseGuid; }
}
