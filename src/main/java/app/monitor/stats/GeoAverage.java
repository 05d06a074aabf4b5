package app.monitor.stats;

/**
 * Moving geometric mean: an exponential moving average of log(1 + value), so that single large
 * samples move it less than they move an arithmetic average. The first sample sets the average.
 */
public class GeoAverage {

    private final double weight;
    private double logAverage;
    private boolean empty = true;

    /** @param weight share of each new sample, between 0 and 1 */
    public GeoAverage(double weight) {
        this.weight = weight;
    }

    public void add(double value) {
        double log = Math.log1p(Math.max(value, 0));
        if (empty) {
            logAverage = log;
            empty = false;
        } else {
            logAverage += weight * (log - logAverage);
        }
    }

    public double getAverage() {
        return Math.expm1(logAverage);
    }
}
