/*
 * Represents a wall-clock time without a date as hours 0-23 and minutes 0-59, built from 12- or
 * 24-hour input or by Jackson through the annotated constructor, which reduces both values with
 * modulo. Instances are immutable, and equals, hashCode and compareTo all use the same
 * hours-then-minutes pair, so ordering agrees with equality.
 */
package com.velledex.agent.messaging.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * The time in the day, but not specific to a date.
 */
public class TimeOfDay implements Comparable<TimeOfDay>, Serializable {

    private static final long serialVersionUID = 1L;

    public static TimeOfDay from12HourClock(int hours12, int minutes, Meridiem meridiem) {
        // 12 AM maps to 0 and 12 PM to 12: 12 PM gives 0 + 12 = 12 and 3 PM gives 15; any meridiem
        // other than PM, null included, is treated as AM.
        int hours24 = hours12 % 12;
        if (Meridiem.PM == meridiem) {
            hours24 += 12;
        }
        return new TimeOfDay(hours24, minutes);
    }
    
    public static TimeOfDay from24HourClock(int hours24, int minutes) {
        return new TimeOfDay(hours24, minutes);
    }

    private final int hours;
    private final int minutes;

    /**
     * @param hours a 24-hour clock cycle value (0-23)
     * @param minutes a number of minutes within an hour (0-59)
     */
    @JsonCreator
    public TimeOfDay(@JsonProperty("hours24") int hours, @JsonProperty("minutes") int minutes) {
        // Jackson reads hours from the property hours24, the name the getHours24 getter exposes.
        // Out-of-range input wraps, so hours 25 becomes 1 and minutes 75 becomes 15, and the extra
        // minutes do not carry into the hours.
        this.hours = hours % 24;
        this.minutes = minutes % 60;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimeOfDay other = (TimeOfDay) obj;
        if (hours != other.hours) {
            return false;
        }
        if (minutes != other.minutes) {
            return false;
        }
        return true;
    }
    
    public int getHours12() {
        int rem = hours % 12;
        return rem != 0 ? rem : 12; // always represent 12 o'clock as 12, instead of 0 o'clock.
    }

    public int getHours24() {
        return hours;
    }

    public Meridiem getMeridiem() {
        // Noon, 12:00, counts as PM and midnight, 00:00, as AM.
        if (hours >= 12) {
            return Meridiem.PM;
        } else {
            return Meridiem.AM;
        }
    }

    public int getMinutes() {
        return minutes;
    }

    /**
     * @return the number of minutes since midnight 00:00
     */
    public int getTotalMinutes() {
        // Example: 13:45 gives 13 * 60 + 45 = 825.
        return hours * 60 + minutes;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + hours;
        result = prime * result + minutes;
        return result;
    }

    @Override
    public String toString() {
        // Pads each part to two digits, so 9:05 prints as 09:05.
        DecimalFormat df = new DecimalFormat("00");
        StringBuffer buf = new StringBuffer();
        return buf.append(df.format(hours)).append(":").append(df.format(minutes)).toString();
    }

    // Orders by hours, then by minutes
    @Override
    public int compareTo(TimeOfDay o) {
        if (hours < o.hours) {
            return -1;
        }
        if (hours > o.hours) {
            return 1;
        }
        if (minutes < o.minutes) {
            return -1;
        }
        if (minutes > o.minutes) {
            return 1;
        }
        return 0;
    }

}
