package app.monitor.stats;

/**
 * Exponential moving average: each sample moves the average by the weight times its distance
 * from the average. The first sample sets the average.
 */
public class ExpAverage {

    private final double weight;
    private double average;
    private boolean empty = true;

    /** @param weight share of each new sample, between 0 and 1 */
    public ExpAverage(double weight) {
        this.weight = weight;
    }

    public void add(double value) {
        if (empty) {
            average = value;
            empty = false;
        } else {
            average += weight * (value - average);
        }
    }

    public double getAverage() {
        return average;
    }
}
