/*
 * Groups finished timings under one StatUrl; the tracker adds each new timing at the front, so
 * index 0 is the latest.
 */
package app.traffic.stats;

import java.io.Serializable;
import java.util.LinkedList;

public class StatBatch implements Serializable {

    public LinkedList<StatTiming> timings = new LinkedList<StatTiming>();
    public StatUrl statUrl = null;

    public StatUrl getStatUrl() {
        return statUrl;
    }

    public LinkedList<StatTiming> getTimings() {
        return timings;
    }

    public void setStatUrl(StatUrl statUrl) {
        this.statUrl = statUrl;
    }

}
