package com.velledex.agent.messaging.model;

/**
 * Body format the agent asks the console to answer getAgentMessage in.
 */
public enum ContentFormat {
    XML,
    JSON
}
