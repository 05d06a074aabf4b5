/*
 * Names the headers sent back to an agent, each with its wire token, and builds a read-only
 * token-to-header lookup once at class initialization.
 */
package com.velledex.agent.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum AgentResponseHeader {
    AGENT_GUID("agentGuid"),
    OWNER_GUID("ownerGuid"),
    HOST_NAME("hostName"),
    FORCE_UPDATE("forceUpdate"),
    UPDATED("updated"),
    CONTENT_LENGTH("contentLength"),
    CONTENT_TYPE("contentType"),

    BOKU_KEY("bokuKey"),
    AGENT_OID("agentOid"),
    SPRINT_CLIENT_ID("sprintClientId"),
    SPRINT_CLIENT_SECRET("sprintClientSecret"),
    DISH_CLIENT_ID("dishClientId"),
    DISH_CLIENT_SECRET("dishClientSecret");

    private final String token;

    /**
     * Resolves a token back to its constant; an unknown token gives null.
     */
    public static final Map<String, AgentResponseHeader> TOKEN_MAP;

    static {
        Map<String, AgentResponseHeader> aMap = new HashMap();
        // A repeated token makes put return the earlier constant, and the throw fails class
        // initialization. AgentResponseMessage.getHeaders uses these tokens as its map keys.
        for (AgentResponseHeader headerTokenType : AgentResponseHeader.values()) {
            if (aMap.put(headerTokenType.getToken(), headerTokenType) != null) {
                throw new IllegalArgumentException("Duplicate token value: " + headerTokenType.getToken());
            }
        }

        TOKEN_MAP = Collections.unmodifiableMap(aMap);
    }

    AgentResponseHeader(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
