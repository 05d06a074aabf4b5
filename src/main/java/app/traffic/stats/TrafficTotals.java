/*
 * Adds finished stat batches into counters and times, split by connection type and by each
 * record's complete and cached flags. Session batches add only their first timing's duration and
 * flag counts. Handle batches add every timing's duration and counts, plus a byte total parsed
 * from its first extra. Each duration is capped at five minutes, and reset zeroes the counters
 * reflectively.
 */
package app.traffic.stats;

import com.velledex.agent.messaging.model.ConnectionType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TrafficTotals implements Serializable, Cloneable {
    /**
     * Cap on any single added duration: 5 minutes is 300000 ms.
     */
    public static final long MAX_DURATION = TimeUnit.MINUTES.toMillis(5);

    /**
     * Handle counts: all timings, those whose record is complete, and those whose record is not
     * cached.
     */
    public long totalCount;
    public long activeCount;
    public long uncachedCount;

    /**
     * allTime sums capped handle durations, inactiveTime those on records that are not complete,
     * and totalTime capped session durations.
     */
    public long allTime;
    public long inactiveTime;
    public long totalTime;

    /**
     * Per-connection breakdowns; any type other than CELLULAR or WIFI, including null, goes to the
     * other fields.
     */
    public long cellularCount;
    public long cellularActiveCount;
    public long cellularUncachedCount;
    public long cellularTime;
    public long cellularInactiveTime;

    public long wifiCount;
    public long wifiActiveCount;
    public long wifiUncachedCount;
    public long wifiTime;
    public long wifiInactiveTime;

    public long otherCount;
    public long otherActiveCount;
    public long otherUncachedCount;
    public long otherTime;
    public long otherInactiveTime;

    /**
     * Byte sums parsed per handle timing; active means the record is complete, and uncached means
     * cached is false.
     */
    public long bytesTotal;
    public long activeBytes;
    public long uncachedBytes;

    public long wifiBytes;
    public long wifiActiveBytes;

    public long cellularBytes;
    public long cellularActiveBytes;

    public long otherBytes;
    public long otherActiveBytes;

    /**
     * Session flag counts: neither complete nor cached, complete, and not cached; a single record
     * can add to more than one.
     */
    public long neitherFlagCount;
    public long activeFlagCount;
    public long uncachedFlagCount;

    /**
     * The int argument is ignored; every field starts at zero.
     */
    public TrafficTotals(int i) {
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public long getActiveBytes() {
        return activeBytes;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field, and every instance field is a primitive long, so the
            // copy shares no state.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new UnsupportedOperationException("Base class is not cloneable", e);
        }
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getActiveCount() {
        return activeCount;
    }

    public long getAllTime() {
        return allTime;
    }

    public long getInactiveTime() {
        return inactiveTime;
    }

    /* Sets every non-static, non-final field back to zero */
    public void reset() {
        // Visits only fields declared here; Field.set unboxes Integer 0 and widens it to long.
        for (Field field : TrafficTotals.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // Skipping static and final fields keeps MAX_DURATION intact.
                if (!(Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers()))) {
                    field.set(this, 0);
                }
            } catch (IllegalAccessException exception) {
            }

        }
    }

    public void accumulate(StatBatch batch) {
        // Starts from the batch's record; handle timings below may replace it with their own.
        TrafficRecord trafficRecord = batch.getStatUrl().getRecord();

        if (batch.getStatUrl() instanceof SessionStat) {
            // Reads only timing 0, the newest; an empty batch throws IndexOutOfBoundsException.
            // Start 0 and end 400000 add 300000 to totalTime.
            final long sessionTime = batch.getTimings().get(0).getEndTime() - batch.getTimings().get(0).getStartTime();
            totalTime += sessionTime > MAX_DURATION ? MAX_DURATION : sessionTime;

            // Unboxes complete and cached, so a record with either unset throws
            // NullPointerException.
            if (!trafficRecord.getComplete() && !trafficRecord.getCached()) {
                neitherFlagCount++;
            }

            if (trafficRecord.getComplete()) {
                activeFlagCount++;
            }

            if (!trafficRecord.getCached()) {
                uncachedFlagCount++;
            }
        } else if (batch.getStatUrl() instanceof InternetHandleStat) {

            // A 2000 ms WIFI timing on a complete, cached record adds 2000 to allTime and
            // wifiTime, and 1 to totalCount, wifiCount, activeCount and wifiActiveCount.
            for (StatTiming timing : batch.getTimings()) {
                // A timing without its own record keeps the last record seen in this loop, not
                // necessarily the batch's.
                if (timing.getStatUrl() != null && timing.getStatUrl().getRecord() != null) {
                    trafficRecord = timing.getStatUrl().getRecord();
                }

                long duration = timing.getEndTime() - timing.getStartTime();
                duration = duration > MAX_DURATION ? MAX_DURATION : duration;
                allTime += duration;

                if (trafficRecord.getConnectionType() == ConnectionType.CELLULAR) {
                    cellularTime += duration;
                } else if (trafficRecord.getConnectionType() == ConnectionType.WIFI) {
                    wifiTime += duration;
                } else {
                    otherTime += duration;
                }

                totalCount++;

                if (trafficRecord.getConnectionType() == ConnectionType.CELLULAR) {
                    cellularCount++;
                } else if (trafficRecord.getConnectionType() == ConnectionType.WIFI) {
                    wifiCount++;
                } else {
                    otherCount++;
                }

                // A complete record counts as active; any other record adds its duration to the
                // inactive times.
                if (trafficRecord.getComplete()) {
                    activeCount++;
                    if (trafficRecord.getConnectionType() == ConnectionType.CELLULAR) {
                        cellularActiveCount++;
                    } else if (trafficRecord.getConnectionType() == ConnectionType.WIFI) {
                        wifiActiveCount++;
                    } else {
                        otherActiveCount++;
                    }
                } else {
                    inactiveTime += duration;
                    if (trafficRecord.getConnectionType() == ConnectionType.CELLULAR) {
                        cellularInactiveTime += duration;
                    } else if (trafficRecord.getConnectionType() == ConnectionType.WIFI) {
                        wifiInactiveTime += duration;
                    } else {
                        otherInactiveTime += duration;
                    }
                }

                if (!trafficRecord.getCached()) {
                    uncachedCount++;
                    if (trafficRecord.getConnectionType() == ConnectionType.CELLULAR) {
                        cellularUncachedCount++;
                    } else if (trafficRecord.getConnectionType() == ConnectionType.WIFI) {
                        wifiUncachedCount++;
                    } else {
                        otherUncachedCount++;
                    }
                }

                // The first extra holds the byte count
                Map.Entry<String, String> next = timing.getExtras().entrySet().iterator().next();

                // A value that is not a whole number, or is null, skips only the byte fields.
                // "1500" on a complete cellular record adds 1500 to bytesTotal, cellularBytes,
                // cellularActiveBytes and activeBytes.
                try {
                    Long bytes = Long.parseLong(next.getValue());
                    bytesTotal += bytes;

                    if (trafficRecord.getConnectionType() == ConnectionType.CELLULAR) {
                        cellularBytes += bytes;
                        if (trafficRecord.getComplete()) {
                            cellularActiveBytes += bytes;
                        }
                    } else if (trafficRecord.getConnectionType() == ConnectionType.WIFI) {
                        wifiBytes += bytes;
                        if (trafficRecord.getComplete()) {
                            wifiActiveBytes += bytes;
                        }
                    } else {
                        otherBytes += bytes;
                        if (trafficRecord.getComplete()) {
                            otherActiveBytes += bytes;
                        }
                    }

                    if (trafficRecord.getComplete()) {
                        activeBytes += bytes;
                    }

                    if (!trafficRecord.getCached()) {
                        uncachedBytes += bytes;
                    }
                } catch (NumberFormatException e) {
                }
            }

        }
    }

    public TrafficTotals() {
    }

}
