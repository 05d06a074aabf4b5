/*
 * Single entry point taking one event of each kind; EventReporter implements it, and kinds that
 * are absent are passed as null.
 */
package crash.reporting;

public interface EventHandler {
    void handleEvents(ReportSink.CrashReport crashReport, ReportSink.Alert alert, ReportSink.StateChange stateChange, ReportSink.DnsStats dnsStats);
}
