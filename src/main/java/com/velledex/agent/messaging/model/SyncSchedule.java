/*
 * Holds a client's periodic sync settings as a mutable, serializable bean. Setters fill the
 * fields. isValid checks that the interval, start type, relative interval, start and end times and
 * chosen days fit together. toEquivalentIntervalHours turns the schedule into an approximate
 * period in hours, and isEnabled(boolean) combines the enabled flag with the sync mode for one
 * kind of client. clone, equals and hashCode all cover the same twelve fields, so a fresh copy
 * compares equal to its source until either is changed, and the field defaults already pass
 * isValid as an hourly relative schedule.
 */
package com.velledex.agent.messaging.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents the configuration for defining when the client should periodically perform a sync.
 */
public class SyncSchedule implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private boolean enabled = false;
    private int depth = 2;
    private Interval interval = Interval.HOURLY;
    private StartType startType = StartType.RELATIVE;
    private boolean rescheduleMissedWindow = false;
    /**
     * Number of intervals between syncs; with HOURLY the default 24 means every 24 hours, and
     * isValid requires at least 1 for every interval.
     */
    private int relativeInterval = 24;
    /**
     * Only checked for WEEKLY schedules, where isValid needs it non-empty and
     * toEquivalentIntervalHours divides the week by its size; the setter stores the caller's set
     * itself, so later changes to that set show through here.
     */
    private Set<Day> daysOfWeek = new HashSet<Day>();
    private boolean purgeBeforeSync = false;
    private boolean onlyWhenIdle = true;
    /**
     * A null mode is treated as ALL by isEnabled(boolean).
     */
    private SyncMode syncMode = SyncMode.ALL;
    /**
     * Both times start as null; validateStartTimes needs only a start time for EXACT and both
     * times for RANGE.
     */
    private TimeOfDay timeOfDayStart;
    private TimeOfDay timeOfDayEnd;

    public enum SyncMode {
        ALL,
        SCOUTS_ONLY,
        NON_SCOUT
    }

    public enum Interval {
        HOURLY,
        DAILY,
        WEEKLY
    }

    public enum StartType {
        EXACT,
        RANGE,
        RELATIVE
    }

    /**
     * Checks that the configured start and end times match the start type.
     */
    private boolean validateStartTimes() {
        // RELATIVE falls to the default branch and returns false, so a DAILY or WEEKLY schedule
        // only passes isValid with an EXACT or RANGE start type; a null startType throws
        // NullPointerException at the switch.
        switch (startType) {
        case EXACT:
            return timeOfDayStart != null && timeOfDayEnd == null;
        case RANGE:
            return timeOfDayStart != null && timeOfDayEnd != null;
        default:
            return false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh instance and copies every field by hand, so super.clone is not used.
        // daysOfWeek gets its own HashSet, so the copy's days can change independently. TimeOfDay
        // values, whose fields are final, and the enum values are shared as they are.
        SyncSchedule sched = new SyncSchedule();
        sched.enabled = this.enabled;
        sched.depth = this.depth;
        sched.interval = this.interval;
        sched.startType = this.startType;
        sched.rescheduleMissedWindow = this.rescheduleMissedWindow;
        sched.daysOfWeek = this.daysOfWeek != null ? new HashSet<Day>(this.daysOfWeek) : null;
        sched.timeOfDayStart = this.timeOfDayStart;
        sched.timeOfDayEnd = this.timeOfDayEnd;
        sched.relativeInterval = this.relativeInterval;
        sched.purgeBeforeSync = this.purgeBeforeSync;
        sched.onlyWhenIdle = this.onlyWhenIdle;
        sched.syncMode = this.syncMode;
        return sched;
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
        SyncSchedule other = (SyncSchedule) obj;
        if (daysOfWeek == null) {
            if (other.daysOfWeek != null) {
                return false;
            }
        } else if (!daysOfWeek.equals(other.daysOfWeek)) {
            return false;
        }
        if (depth != other.depth) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (interval != other.interval) {
            return false;
        }
        if (onlyWhenIdle != other.onlyWhenIdle) {
            return false;
        }
        if (purgeBeforeSync != other.purgeBeforeSync) {
            return false;
        }
        if (relativeInterval != other.relativeInterval) {
            return false;
        }
        if (rescheduleMissedWindow != other.rescheduleMissedWindow) {
            return false;
        }
        if (startType != other.startType) {
            return false;
        }
        if (syncMode != other.syncMode) {
            return false;
        }
        if (timeOfDayEnd == null) {
            if (other.timeOfDayEnd != null) {
                return false;
            }
        } else if (!timeOfDayEnd.equals(other.timeOfDayEnd)) {
            return false;
        }
        if (timeOfDayStart == null) {
            if (other.timeOfDayStart != null) {
                return false;
            }
        } else if (!timeOfDayStart.equals(other.timeOfDayStart)) {
            return false;
        }
        return true;
    }

    public Set<Day> getDaysOfWeek() {
        return daysOfWeek;
    }

    public int getDepth() {
        return depth;
    }

    public Interval getInterval() {
        return interval;
    }

    public int getRelativeInterval() {
        return relativeInterval;
    }

    public StartType getStartType() {
        return startType;
    }

    public SyncMode getSyncMode() {
        return syncMode;
    }

    public TimeOfDay getTimeOfDayEnd() {
        return timeOfDayEnd;
    }

    public TimeOfDay getTimeOfDayStart() {
        return timeOfDayStart;
    }

    @Override
    public int hashCode() {
        // 1231 and 1237 are the constants Boolean.hashCode uses for true and false, keeping this
        // hash consistent with the field-by-field equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((daysOfWeek == null) ? 0 : daysOfWeek.hashCode());
        result = prime * result + depth;
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + ((interval == null) ? 0 : interval.hashCode());
        result = prime * result + (onlyWhenIdle ? 1231 : 1237);
        result = prime * result + (purgeBeforeSync ? 1231 : 1237);
        result = prime * result + relativeInterval;
        result = prime * result + (rescheduleMissedWindow ? 1231 : 1237);
        result = prime * result + ((startType == null) ? 0 : startType.hashCode());
        result = prime * result + ((syncMode == null) ? 0 : syncMode.hashCode());
        result = prime * result + ((timeOfDayEnd == null) ? 0 : timeOfDayEnd.hashCode());
        result = prime * result + ((timeOfDayStart == null) ? 0 : timeOfDayStart.hashCode());
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOnlyWhenIdle() {
        return onlyWhenIdle;
    }

    public boolean isPurgeBeforeSync() {
        return purgeBeforeSync;
    }

    public boolean isRescheduleMissedWindow() {
        return rescheduleMissedWindow;
    }

    /**
     * Checks that the schedule's settings are consistent with its interval.
     */
    public boolean isValid() {
        if (interval == null) {
            return false;
        }
        // HOURLY accepts only a RELATIVE start; times and days are not checked for it.
        if (interval == Interval.HOURLY) {
            if (startType != StartType.RELATIVE) {
                return false;
            }
            if (relativeInterval < 1) {
                return false;
            }
        }
        if (interval == Interval.DAILY) {
            if (relativeInterval < 1) {
                return false;
            }
            if (!validateStartTimes()) {
                return false;
            }
        }
        if (interval == Interval.WEEKLY) {
            if (relativeInterval < 1) {
                return false;
            }
            if (!validateStartTimes()) {
                return false;
            }
            // Example: WEEKLY, EXACT at 09:00 with no end, relativeInterval 1 and no days fails
            // here, and adding one day makes it valid; a null set throws NullPointerException
            // here.
            if (daysOfWeek.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setDaysOfWeek(Set<Day> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInterval(Interval interval) {
        this.interval = interval;
    }

    public void setOnlyWhenIdle(boolean onlyWhenIdle) {
        this.onlyWhenIdle = onlyWhenIdle;
    }

    public void setPurgeBeforeSync(boolean purgeBeforeSync) {
        this.purgeBeforeSync = purgeBeforeSync;
    }

    public void setRelativeInterval(int relativeInterval) {
        this.relativeInterval = relativeInterval;
    }

    public void setRescheduleMissedWindow(boolean rescheduleMissedWindow) {
        this.rescheduleMissedWindow = rescheduleMissedWindow;
    }

    public void setStartType(StartType startType) {
        this.startType = startType;
    }

    public void setSyncMode(SyncMode syncMode) {
        this.syncMode = syncMode;
    }

    public void setTimeOfDayEnd(TimeOfDay timeOfDayEnd) {
        this.timeOfDayEnd = timeOfDayEnd;
    }

    public void setTimeOfDayStart(TimeOfDay timeOfDayStart) {
        this.timeOfDayStart = timeOfDayStart;
    }

    /**
     * HOURLY returns relativeInterval as it is, and DAILY multiplies it by 24, so every 2 days
     * gives 48 hours.
     */
    public int toEquivalentIntervalHours() {
        switch (interval) {
        case HOURLY:
            return relativeInterval;
        case DAILY:
            return relativeInterval * 24;
        case WEEKLY:
            // More than one week apart gives whole weeks, for example relativeInterval 2 gives 2 *
            // 24 * 7 = 336 hours.
            if (relativeInterval > 1) {
                return relativeInterval * 24 * 7;
            } else {
                // At one week or less apart, the week is spread over the chosen days using integer
                // division before multiplying. With 2 days, 7 / 2 = 3, giving 72 hours; 3 days
                // gives 48 hours. An empty set counts as one day, giving 168 hours.
                return 7 / Math.max(daysOfWeek.size(), 1) * 24;
            }
        default:
            // A null interval throws NullPointerException at the switch before any branch is
            // reached.
            return 24;
        }
    }

    @Override
    public String toString() {
        return "SyncSchedule[enabled=" + enabled + ", depth=" + depth + ", interval=" + interval + ", startType=" + startType + ", rescheduleMissedWindow=" + rescheduleMissedWindow + ", timeOfDayStart=" + timeOfDayStart + ", timeOfDayEnd=" + timeOfDayEnd + ", relativeInterval=" + relativeInterval + ", daysOfWeek=" + daysOfWeek + ", purgeBeforeSync=" + purgeBeforeSync + ", onlyWhenIdle=" + onlyWhenIdle + ", syncMode=" + syncMode + "]";
    }

    /**
     * Answers for one client kind: always false when the schedule is disabled; otherwise ALL
     * allows both kinds, NON_SCOUT only non-scouts and SCOUTS_ONLY only scouts.
     */
    public boolean isEnabled(boolean scout) {
        if (!enabled) {
            return false;
        }
        SyncMode s = syncMode;
        if (null == s) {
            s = SyncMode.ALL;
        }
        switch (s) {
        case ALL:
            return true;
        case NON_SCOUT:
            return !scout;
        case SCOUTS_ONLY:
            return scout;
        default:
            return true;
        }
    }
}
