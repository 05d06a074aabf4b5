package app.identity;

import java.io.Serializable;

/**
 * A value together with the time it was created.
 */
public class TimestampedValue implements Serializable {
	
    public final String value;
    public final long timestampMillis;
	
    /**
     * No-argument constructor marks the timestamp as -1 so an unset instance can be told apart
     * from a timed one.
     */
    public TimestampedValue() {
        this.value = null;
        this.timestampMillis = -1;
    }
	
    public TimestampedValue(String value) {
        this.value = value;
        // Timestamp is wall-clock milliseconds taken at construction; the value itself may be
        // null.
        this.timestampMillis = System.currentTimeMillis();
    }
	
    /**
     * Returns the value.
     * @return The value.
     */
    public String getValue() {
        return value;
    }
	
    public String toString() {
        return "Value: \"" + this.value + "\"; DateTimeMillis: " + this.timestampMillis;
    }
}
