/*
 * Lists eight status event kinds, from REGISTRATION through feature statuses to PR_SEND_RESULT.
 */
package com.velledex.common;

public enum EventStatusAPI$Event
{
    REGISTRATION,
    PROTECTION_STATUS,
    ZTNA_STATUS,
    OPTIMIZE_STATUS,
    BOND_STATUS,
    ENCRYPT_STATUS,
    NETWORK_TRAFFIC_REDIRECTING_STATE,
    PR_SEND_RESULT;

    private EventStatusAPI$Event() {
    }
}
