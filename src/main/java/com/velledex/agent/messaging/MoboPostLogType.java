package com.velledex.agent.messaging;

/**
 * Keys of the postLogs payload map; each names the kind of messages listed under it.
 */
public enum MoboPostLogType {
    AGENT_UTIL("agentUtil"),
    STATS("stats"),
    NON_MOBO_SUMMARY("nonMoboSummary"),
    SYSTEM_INFO("systemInfo"),
    LOG_EVENT("logEvent"),
    DOMAIN_STATISTICS("domainStatistics"),
    DEAD_ZONE("deadZone"),
    WIFI_SESSIONS("wifiSessions");

    private final String messageTypeString;

    MoboPostLogType(String messageTypeString) {
        this.messageTypeString = messageTypeString;
    }

    public String getMessageTypeString() {
        return messageTypeString;
    }
}
