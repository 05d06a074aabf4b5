package app.cache;

import app.settings.Asserts;

/**
 * Container for connection counters.
 */
public class ConnectionCounters {    
    public String label;
    public Long quota;
    public long lastUpdated = 0;
    public int successCount = 0;
    public int errorCount = 0;
    public int cacheHitCount = 0;
    public int retryCount = 0;
    public int timeoutCount = 0;
    public int skipCount = 0;
    public int pendingCount = 0;
    public int cancelCount = 0;

    public Long getQuota() {
        return quota;
    }

    /**
     * Returns the primitive field boxed as a Long, so the result is never null.
     */
    public Long getLastUpdated() {
        return lastUpdated;
    }        

    public int getCacheHitCount() {
        return cacheHitCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getTimeoutCount() {
        return timeoutCount;
    }

    public String getLabel() {
        return label;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getErrorCount() {
        return errorCount;
    }        

    public int getCancelCount() {
        return cancelCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    /**
     * Sums cache hits, timeouts and pending. Success and error counts are not included.
     */
    public int sumPrimaryCounts() {
        return getCacheHitCount() + getTimeoutCount() + getPendingCount();
    }

    /**
     * Sums retries, skips and cancels.
     */
    public int sumSecondaryCounts() {
        return getRetryCount() + getSkipCount() + getCancelCount();
    }

    public void onQuotaReset(Long quota) {
        
    }

    public void onCountReset(int quota) {
    }

    /**
     * value is added to the count. The assertion requires the result to stay at or above 0. For
     * example, pendingCount 3 with value -2 leaves 1.
     */
    public void decrementPendingCount(int value) {
        Asserts.assertWithMessage(pendingCount + value >= 0, "Decrement results in negative");
        pendingCount += value;
    }

    public void decrementTimeoutCount(int value) {
        Asserts.assertWithMessage(timeoutCount + value >= 0, "Decrement results in negative");
        timeoutCount += value;
    }

    public void decrementCacheHitCount(int value) {
        Asserts.assertWithMessage(cacheHitCount + value >= 0, "Decrement results in negative");
        cacheHitCount += value;
    }

    public void decrementSuccessCount(int value) {
        Asserts.assertWithMessage(successCount + value >= 0, "Decrement results in negative");
        successCount += value;
    }

    public void decrementRetryCount(int value) {
        Asserts.assertWithMessage(retryCount + value >= 0, "Decrement results in negative");
        retryCount += value;
    }

    public void decrementErrorCount(int value) {
        Asserts.assertWithMessage(errorCount + value >= 0, "Decrement results in negative");
        errorCount += value;
    }

    public void decrementCancelCount(int value) {
        Asserts.assertWithMessage(cancelCount + value >= 0, "Decrement results in negative");
        cancelCount += value;
    }

    public void decrementSkipCount(int value) {
        Asserts.assertWithMessage(skipCount + value >= 0, "Decrement results in negative");
        skipCount += value;
    }

    public void onLastUpdatedReset(Long lastUpdated) {
    }

    public void setQuota(Long quota) {
        this.quota = quota;
    }

    /**
     * The field is a primitive long, so passing null throws NullPointerException on unboxing.
     */
    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setCacheHitCount(int count) {      
        this.cacheHitCount = count;
    }

    public void setSuccessCount(int count) {      
        this.successCount = count;
    }

    public void setPendingCount(int count) {      
        this.pendingCount = count;
    }

    public void setTimeoutCount(int count) {      
        this.timeoutCount = count;
    }

    public void setLabel(String label) {      
        this.label = label;
    }

    public void setRetryCount(int count) {      
        this.retryCount = count;
    }

    public void setErrorCount(int count) {      
        this.errorCount = count;
    }

    public void setCancelCount(int count) {      
        this.cancelCount = count;
    }

    public void setSkipCount(int count) {
        this.skipCount = count;
    }       
}
