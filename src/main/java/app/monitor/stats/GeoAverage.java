package app.monitor.stats;

/**
 * Exponentially weighted geometric mean: the moving average is kept over the logarithms of the
 * samples, so one burst moves it far less than an arithmetic average. Samples of zero or less
 * count as 1.
 */
public class GeoAverage {
    public final ExpAverage logAverage;

    public GeoAverage(double weight) {
        this.logAverage = new ExpAverage(weight);
    }

    public void add(double sample) {
        logAverage.add(Math.log(Math.max(sample, 1.0)));
    }

    public double getAverage() {
        return logAverage.count == 0 ? 0.0 : Math.exp(logAverage.getAverage());
    }
}
