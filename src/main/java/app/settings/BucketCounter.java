/*
 * Keeps eight running totals as boxed Long counters, split into secured/unsecured and
 * protected/unprotected boosted, deadzone and deadzone-accelerated buckets. Callers add to one
 * bucket at a time and read either single totals or the fixed sums below. Those sums overlap: the
 * accelerated sum and the deadzone sum share the two deadzone-accelerated buckets.
 */
package app.settings;

public class BucketCounter {
    public Long securedCount;
    public Long unsecuredCount;
    public Long protectedBoostedCount;
    public Long unprotectedBoostedCount;
    public Long protectedDeadzoneCount;
    public Long unprotectedDeadzoneCount;
    public Long protectedDeadzoneAcceleratedCount;
    public Long unprotectedDeadzoneAcceleratedCount;

    /**
     * Every counter starts at zero, so the += in the add methods never unboxes a null field.
     */
    public BucketCounter() {
        securedCount = 0L;
        unsecuredCount = 0L;
        protectedBoostedCount = 0L;
        unprotectedBoostedCount = 0L;
        protectedDeadzoneCount = 0L;
        unprotectedDeadzoneCount = 0L;
        protectedDeadzoneAcceleratedCount = 0L;
        unprotectedDeadzoneAcceleratedCount = 0L;
    }

    /**
     * Each add method unboxes val, so a null argument throws NullPointerException; the long
     * addition wraps on overflow without any check.
     */
    public void addToProtectedBoostedCount(Long val) {
        protectedBoostedCount += val;
    }

    public void addToSecuredCount(Long val) {
        securedCount += val;
    }

    public void addToProtectedDeadzoneAcceleratedCount(Long val) {
        protectedDeadzoneAcceleratedCount += val;
    }

    public void addToProtectedDeadzoneCount(Long val) {
            protectedDeadzoneCount += val;
    }

    public void addToUnprotectedBoostedCount(Long val) {
        unprotectedBoostedCount += val;
    }

    public void addToUnsecuredCount(Long val) {
        unsecuredCount += val;
    }

    public void addToUnprotectedDeadzoneAcceleratedCount(Long val) {
            unprotectedDeadzoneAcceleratedCount += val;
    }

    public void addToUnprotectedDeadzoneCount(Long val) {
            unprotectedDeadzoneCount += val;
    }

    public Long getSecuredCount() {
        return securedCount;
    }

    /**
     * The secured, unsecured and plain deadzone counts are left out.
     */
    public Long sumOfAcceleratedCounts() {
        return protectedBoostedCount + unprotectedBoostedCount + protectedDeadzoneAcceleratedCount + unprotectedDeadzoneAcceleratedCount;
    }

    /**
     * Same as sumOfAcceleratedCounts plus the two plain deadzone counts.
     */
    public Long sumOfBoostedAndDeadzoneCounts() {
        return protectedDeadzoneCount + unprotectedDeadzoneCount + protectedBoostedCount + unprotectedBoostedCount + protectedDeadzoneAcceleratedCount + unprotectedDeadzoneAcceleratedCount;
    }

    /**
     * Counts both the plain and the accelerated deadzone buckets; for example 2, 3, 1 and 4 give
     * 10, and the boosted buckets are left out.
     */
    public Long sumOfDeadzoneCounts() {
        return protectedDeadzoneCount + unprotectedDeadzoneCount + protectedDeadzoneAcceleratedCount + unprotectedDeadzoneAcceleratedCount;
    }


    public Long getUnsecuredCount() {
        return unsecuredCount;
    }
}
