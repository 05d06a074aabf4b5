package com.velledex.agent.messaging.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One timed measurement: a time span and named values.
 */
public class Statistic implements Serializable {

    private static final long serialVersionUID = 1L;

    private long startTimeMillis;
    private long endTimeMillis;
    private Map<String, String> statValueMap;

    public void addStatValue(String name, String value) {
        if (statValueMap == null) {
            statValueMap = new HashMap<String, String>();
        }
        statValueMap.put(name, value);
    }

    public long getStartTimeMillis() { return startTimeMillis; }
    public void setStartTimeMillis(long startTimeMillis) { this.startTimeMillis = startTimeMillis; }
    public long getEndTimeMillis() { return endTimeMillis; }
    public void setEndTimeMillis(long endTimeMillis) { this.endTimeMillis = endTimeMillis; }
    public Map<String, String> getStatValueMap() { return statValueMap; }
    public void setStatValueMap(Map<String, String> statValueMap) { this.statValueMap = statValueMap; }
}
