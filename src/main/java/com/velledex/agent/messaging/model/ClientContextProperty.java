package com.velledex.agent.messaging.model;

/**
 * Client context properties the console may send with a client context task; each is stored
 * under its name.
 */
public enum ClientContextProperty {
    ACCOUNT_ID,
    SUBSCRIBER_ID,
    PARTNER_ID
}
