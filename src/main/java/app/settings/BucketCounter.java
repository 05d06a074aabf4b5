package app.settings;

/**
 * Eight running totals that all start at zero.
 */
public class BucketCounter {
    public Long bucketA;
    public Long bucketB;
    public Long bucketC;
    public Long bucketD;
    public Long bucketE;
    public Long bucketF;
    public Long bucketG;
    public Long bucketH;

    public BucketCounter() {
        bucketA = 0L;
        bucketB = 0L;
        bucketC = 0L;
        bucketD = 0L;
        bucketE = 0L;
        bucketF = 0L;
        bucketG = 0L;
        bucketH = 0L;
    }

    public void addToBucketC(Long val) {
        // Unboxes both sides, so a null val throws NullPointerException; Long sums wrap silently
        // on overflow.
        bucketC += val;
    }

    public void addToBucketA(Long val) {
        bucketA += val;
    }

    public void addToBucketG(Long val) {
        bucketG += val;
    }

    public void addToBucketE(Long val) {
            bucketE += val;
    }

    public void addToBucketD(Long val) {
        bucketD += val;
    }

    public void addToBucketB(Long val) {
        bucketB += val;
    }

    public void addToBucketH(Long val) {
            bucketH += val;
    }

    public void addToBucketF(Long val) {
            bucketF += val;
    }

    public Long getBucketA() {
        return bucketA;
    }

    /**
     * Buckets A, B, E and F are left out.
     */
    public Long sumOfBucketsCDGH() {
        return bucketC + bucketD + bucketG + bucketH;
    }

    /**
     * Same as sumOfBucketsCDGH plus E and F.
     */
    public Long sumOfAllBucketsExceptAB() {
        return bucketE + bucketF + bucketC + bucketD + bucketG + bucketH;
    }

    public Long sumOfBucketsEFGH() {
        return bucketE + bucketF + bucketG + bucketH;
    }


    public Long getBucketB() {
        return bucketB;
    }
}
