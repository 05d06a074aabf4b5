package app.monitor.stats;

/**
 * Exponential moving average: each sample moves the average by the given weight towards it
 * (weight 1 - 2^(-1/n) gives a half-life of n samples); the first sample sets it.
 */
public class ExpAverage {
    public final double weight;
    public double average;
    public long count;

    public ExpAverage(double weight) {
        this.weight = weight;
    }

    public synchronized void add(double sample) {
        if (count++ == 0) {
            average = sample;
        } else {
            average += weight * (sample - average);
        }
    }

    public synchronized double getAverage() {
        return average;
    }
}
