package com.velledex.agent.messaging.model;

import java.io.Serializable;

/**
 * Bytes an account used since the last post, and the most it used at once.
 */
public class AccountUsageStat implements Serializable {

    private static final long serialVersionUID = 1L;

    private long usage;
    private long maxUsage;
    private long dateTimeMillis;

    public AccountUsageStat() {
    }

    public AccountUsageStat(long usage, long maxUsage) {
        this.usage = usage;
        this.maxUsage = maxUsage;
    }

    public long getUsage() { return usage; }
    public void setUsage(long usage) { this.usage = usage; }
    public long getMaxUsage() { return maxUsage; }
    public void setMaxUsage(long maxUsage) { this.maxUsage = maxUsage; }
    public long getDateTimeMillis() { return dateTimeMillis; }
    public void setDateTimeMillis(long dateTimeMillis) { this.dateTimeMillis = dateTimeMillis; }
}
