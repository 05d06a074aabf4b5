package com.velledex.agent.messaging.model;

/**
 * Day of the week of a sync schedule.
 */
public enum Day {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
