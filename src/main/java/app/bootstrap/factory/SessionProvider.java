/*
 * Holds a dispatcher, a JSON parser and a request executor, and builds a ProblemReportSender from
 * them on demand. The marker constructor argument is not stored.
 */
package app.bootstrap.factory;

import app.codec.JsonParser;
import app.settings.Marker2;
import app.vpn.control.ProblemReportSender;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.VpnBase;
import app.vpn.control.WorkerProvider;
import dns.transport.RequestExecutor;

public class SessionProvider implements WorkerProvider {
    public final VpnBase dispatcher;
    public final JsonParser settings;
    public final RequestExecutor executor;

    public SessionProvider(final Marker2 marker, final VpnBase dispatcher,
                           final JsonParser settings, final RequestExecutor executor) {
        this.dispatcher = dispatcher;
        this.settings = settings;
        this.executor = executor;
    }

    @Override
    public synchronized ProblemReporterSubmitter getTaskRunner() {
        return new ProblemReportSender(dispatcher, settings, executor);
    }
}
