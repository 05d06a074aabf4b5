/*
 * Crash report holding when it happened and why; both fields are public and mutable, and toString
 * gives the text that reporters log.
 */
package crash.reporting;

public class CrashEvent implements ReportSink.CrashReport {
    public long timestamp;
    public String reason;

    public CrashEvent(long timestamp, String reason) {
        this.timestamp = timestamp;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "CrashEvent: ts=" + this.timestamp + " reason=" + this.reason;
    }
}
