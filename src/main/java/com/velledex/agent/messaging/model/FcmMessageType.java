package com.velledex.agent.messaging.model;

/**
 * Data keys of a push message besides the task list.
 */
public enum FcmMessageType {
    SEND_YAML
}
