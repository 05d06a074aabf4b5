package com.velledex.agent.messaging.model;

/**
 * Kind of licence a product grants. The name is stored in the licence table.
 */
public enum LicenseType {
    SUBSCRIPTION,
    SOC_SUBSCRIPTION,
    SINGLE_REGULAR,
    SOC_SINGLE,
    SERVICE_PLAN,
    SOC_SERVICE_PLAN
}
