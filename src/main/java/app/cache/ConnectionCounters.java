/*
 * Keeps one set of per-SSID connection counters together with a date and a row id, as eight int
 * counts split into secured/unsecured and protected/unprotected boosted, deadzone and deadzone
 * accelerated. Each count changes in one of two ways. A setX call overwrites it with no check. An
 * addToX call adds a signed delta after passing Asserts.assertWithMessage the condition that the
 * new total stays at or above 0. sumProtectedCounts and sumUnprotectedCounts read three counts
 * each through the getters.
 */
package app.cache;

import app.settings.Asserts;

/**
 * Container for connection counters.
 */
public class ConnectionCounters {    
    public String ssid;
    /**
     * Boxed, so it is null until setDate is called, and getDate then returns null.
     */
    public Long date;
    /**
     * A primitive that starts at 0; getRowId boxes it on the way out.
     */
    public long rowId = 0;
    /**
     * Every count starts at 0; only the addTo methods check that the result stays non-negative.
     */
    public int securedCount = 0;
    public int unsecuredCount = 0;
    public int protectedBoostedCount = 0;
    public int unprotectedBoostedCount = 0;
    public int protectedDeadzoneCount = 0;
    public int unprotectedDeadzoneCount = 0;
    public int protectedDeadzoneAcceleratedCount = 0;
    public int unprotectedDeadzoneAcceleratedCount = 0;

    public Long getDate() {
        return date;
    }

    public Long getRowId() {
        return rowId;
    }        

    public int getProtectedBoostedCount() {
        return protectedBoostedCount;
    }

    public int getSecuredCount() {
        return securedCount;
    }

    public int getProtectedDeadzoneAcceleratedCount() {
        return protectedDeadzoneAcceleratedCount;
    }

    public int getProtectedDeadzoneCount() {
        return protectedDeadzoneCount;
    }

    public String getSsid() {
        return ssid;
    }

    public int getUnprotectedBoostedCount() {
        return unprotectedBoostedCount;
    }

    public int getUnsecuredCount() {
        return unsecuredCount;
    }        

    public int getUnprotectedDeadzoneAcceleratedCount() {
        return unprotectedDeadzoneAcceleratedCount;
    }

    public int getUnprotectedDeadzoneCount() {
        return unprotectedDeadzoneCount;
    }

    /**
     * Sums the protected boosted, protected deadzone and protected deadzone accelerated counts. The
     * secured and unsecured counts are not included.
     */
    public int sumProtectedCounts() {
        // For example, boosted 2, deadzone 1 and deadzone accelerated 4 give 7.
        return getProtectedBoostedCount() + getProtectedDeadzoneCount() + getProtectedDeadzoneAcceleratedCount();
    }

    /**
     * Sums the unprotected boosted, unprotected deadzone and unprotected deadzone accelerated counts.
     */
    public int sumUnprotectedCounts() {
        // As in sumProtectedCounts, the secured and unsecured counts are left out; unprotected
        // boosted 0, deadzone 5 and deadzone accelerated 1 give 6.
        return getUnprotectedBoostedCount() + getUnprotectedDeadzoneCount() + getUnprotectedDeadzoneAcceleratedCount();
    }

    public void onAttemptPostToMmcDateRead(Long attemptPostToMmcDate) {
        
    }

    public void onBoostedSessionStateRead(int boostedSessionState) {
    }

    /**
     * value is added to the count. The assertion requires the result to stay at or above 0. For
     * example, protectedDeadzoneAcceleratedCount 3 with value -2 leaves 1.
     */
    public void addToProtectedDeadzoneAcceleratedCount(int value) {
        // The condition is built from the proposed total before the field changes, so the field
        // still holds its old value when Asserts sees the check.
        Asserts.assertWithMessage(protectedDeadzoneAcceleratedCount + value >= 0, "Decrement results in negative");
        protectedDeadzoneAcceleratedCount += value;
    }

    public void addToProtectedDeadzoneCount(int value) {
        // Same pattern as the other addTo methods: protectedDeadzoneCount 2 with value -3 gives a
        // proposed total of -1, which fails the condition.
        Asserts.assertWithMessage(protectedDeadzoneCount + value >= 0, "Decrement results in negative");
        protectedDeadzoneCount += value;
    }

    public void addToProtectedBoostedCount(int value) {
        Asserts.assertWithMessage(protectedBoostedCount + value >= 0, "Decrement results in negative");
        protectedBoostedCount += value;
    }

    public void addToSecuredCount(int value) {
        // Positive values pass the condition whenever the current count is already non-negative;
        // only negative deltas can fail it.
        Asserts.assertWithMessage(securedCount + value >= 0, "Decrement results in negative");
        securedCount += value;
    }

    public void addToUnprotectedBoostedCount(int value) {
        Asserts.assertWithMessage(unprotectedBoostedCount + value >= 0, "Decrement results in negative");
        unprotectedBoostedCount += value;
    }

    public void addToUnsecuredCount(int value) {
        Asserts.assertWithMessage(unsecuredCount + value >= 0, "Decrement results in negative");
        unsecuredCount += value;
    }

    public void addToUnprotectedDeadzoneAcceleratedCount(int value) {
        Asserts.assertWithMessage(unprotectedDeadzoneAcceleratedCount + value >= 0, "Decrement results in negative");
        unprotectedDeadzoneAcceleratedCount += value;
    }

    public void addToUnprotectedDeadzoneCount(int value) {
        Asserts.assertWithMessage(unprotectedDeadzoneCount + value >= 0, "Decrement results in negative");
        unprotectedDeadzoneCount += value;
    }

    public void onPostedToMmcRead(Long postedToMmc) {
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    /**
     * The setters store any value, including a negative one, without going through Asserts.
     */
    public void setProtectedBoostedCount(int count) {      
        this.protectedBoostedCount = count;
    }

    public void setSecuredCount(int count) {      
        this.securedCount = count;
    }

    public void setProtectedDeadzoneAcceleratedCount(int count) {      
        this.protectedDeadzoneAcceleratedCount = count;
    }

    public void setProtectedDeadzoneCount(int count) {      
        this.protectedDeadzoneCount = count;
    }

    public void setSsid(String ssid) {      
        this.ssid = ssid;
    }

    public void setUnprotectedBoostedCount(int count) {      
        this.unprotectedBoostedCount = count;
    }

    public void setUnsecuredCount(int count) {      
        this.unsecuredCount = count;
    }

    public void setUnprotectedDeadzoneAcceleratedCount(int count) {      
        this.unprotectedDeadzoneAcceleratedCount = count;
    }

    public void setUnprotectedDeadzoneCount(int count) {
        this.unprotectedDeadzoneCount = count;
    }       
}
