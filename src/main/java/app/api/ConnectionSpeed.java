package app.api;

/**
 * Class for representing and computing the speed of the network connection.
 */
public enum ConnectionSpeed {
    /**
     * Each value is the inclusive upper bound of its tier, e.g. 400 gives MODERATE and 401 gives
     * GOOD.
     */
    POOR(250),
    MODERATE(400),
    GOOD(650),
    EXCELLENT(1000),
    BLAZING(2200),
    /**
     * Catch-all top tier for any sample above BLAZING's bound.
     */
    FASTEST(Integer.MAX_VALUE),
    /**
     * Returned only for negative samples; its -1 is never used as a bound.
     */
    UNKNOWN(-1);

    /**
     * Constructor
     *
     */
    ConnectionSpeed(final int value) {
        this.value = value;
    }

    /**
     * The bitrate value associated with this ConnectionSpeed.
     */
    public int value = 0;

    /**
     * Converts an input value to a ConnectionSpeed object. </br>
     * This method will compare the input sample to the known speed values, and will return the most appropriate one.
     *
     * @param sample the input value to convert
     */
    public static ConnectionSpeed fromSpeed(final double sample) {
        // Zero is a valid sample and maps to POOR. NaN fails every comparison and falls through to
        // FASTEST.
        if (sample < 0) {
            return UNKNOWN;
        } else if (sample <= ConnectionSpeed.POOR.getValue()) {
            return ConnectionSpeed.POOR;
        } else if (sample <= ConnectionSpeed.MODERATE.getValue()) {
            return ConnectionSpeed.MODERATE;
        } else if (sample <= ConnectionSpeed.GOOD.getValue()) {
            return ConnectionSpeed.GOOD;
        } else if (sample <= ConnectionSpeed.EXCELLENT.getValue()) {
            return ConnectionSpeed.EXCELLENT;
        } else if (sample <= ConnectionSpeed.BLAZING.getValue()) {
            return ConnectionSpeed.BLAZING;
        } else {
            return ConnectionSpeed.FASTEST;
        }
    }

    /**
     * Returns the bitrate value associated with this ConnectionSpeed.
     */
    public int getValue() {
        return value;
    }
}
