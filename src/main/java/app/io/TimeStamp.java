package app.io;

/**
 * A time stamp.
 *
 */
public class TimeStamp {

    /** The time. */
    public final long time;

    /**
     * The constructor.
     *
     * @param name a time stamp name
     * @param time the time
     */
    public TimeStamp(String name, long time) {
        // The name argument is not stored; only the time is kept.
        this.time = time;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }
}
