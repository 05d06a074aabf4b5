package com.velledex.agent.messaging.model;

/**
 * Half of the day on a 12-hour clock.
 */
public enum Meridiem {
    AM,
    PM
}
