package com.velledex.agent.messaging.model;

/**
 * Outcome code of a client protocol call. The ordinal is used by the simulated OTP responses, so
 * constants may only be added at the end.
 */
public enum ClientResult {
    SUCCESSFUL,
    UNKNOWN_ERROR,
    DUPLICATE_PRODUCT_LICENSE,
    EXISTING_LICENSE_SAME_LEVEL,
    INVALID_ACCOUNT,
    INVALID_SUBSCRIBER_ID,
    INACTIVE_ACCOUNT,
    ACTIVE_LICENSE_ALREADY_CANCELLED,
    ACTIVE_LICENSE_NOT_FOUND,
    AGENT_OTP_ERROR,
    NOT_FOUND,
    TOO_MANY_REQUESTS_EXCEPTION,
    EXPIRED_CODE,
    INTERNAL_SERVER_ERROR,
    SEND_OTP_MESSAGE_FAILED,
    MISSING_BILLING_METHOD
}
