package crash.reporting;

/**
 * Carries one feature state change (its time and event code) as a StateChange for handlers.
 */
public class StateChangeEvent implements ReportSink.StateChange {
    public long eventDate;
    public int event;

    public StateChangeEvent(long eventDate, int event) {
        this.eventDate = eventDate;
        this.event = event;
    }

    @Override
    public String toString() {
        return "StateChangeEvent: ts=" + this.eventDate + " event=" + this.event;
    }
}
