/*
 * Holds one timed event: start() and stop() stamp wall-clock milliseconds, and getDuration returns
 * their difference once both are set.
 */
package app.traffic.stats;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class StatTiming implements Serializable {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public Long startTime;
    public Long endTime;
    public Map<String, String> extras = null;
    public StatUrl statUrl = null;

    public void start() {
        startTime = currentTime();
    }

    public void stop(Long endTime) {
        // A null argument stamps the current time, so callers may pass an explicit end or none.
        this.endTime = endTime == null ? currentTime() : endTime;
    }

    public Long getDuration() {
        // Returns null until both times are set; start 1000 and end 1250 give 250.
        if (startTime != null && endTime != null) {
            return endTime - startTime;
        }
        return null;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public StatUrl getStatUrl() {
        return statUrl;
    }

    public Map<String, String> getExtras() {
        // Never returns null: an unset map reads as an empty immutable map.
        return extras == null ? Collections.<String, String>emptyMap() : extras;
    }

    public void setStatUrl(StatUrl statUrl) {
        this.statUrl = statUrl;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
