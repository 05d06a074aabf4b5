/*
 * Lazily builds one EventReporter and caches it for later calls. initialize records the channel,
 * and createHandler passes whatever channel is stored at first use. createHandler is synchronized,
 * so concurrent first calls create a single instance.
 */
package app.bootstrap.factory;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ReportConfig;

import app.account.lookup.VpnController;
import app.billing2.VpnPermissionApi;
import app.feature.Feature;
import app.settings.SettingsStore2;
import crash.reporting.EventHandler;
import crash.reporting.EventReporter;
import crash.reporting.ReportSink;
import crash.reporting.ReporterFactory;

public class ReporterProvider implements ReporterFactory {
    public final SettingsStore2 store;
    public EventHandler reporter;
    public VpnController channel;

    public ReporterProvider(final Feature info, final SettingsStore2 store) {
        this.store = store;
    }

    @Override
    public void initialize(VpnController channel, VpnPermissionApi dispatcher) {
        this.channel = channel;
    }

    @Override
    public synchronized EventHandler createHandler(final ReportSink reporter) {
        // If createHandler runs before initialize, the reporter is built with a null channel. A
        // later initialize does not update a handler that already exists.
        if (this.reporter == null) {
            ReportConfig config = MoboConfigInstance.get().getGlobal().getReporting();
            this.reporter = new EventReporter(config, store, channel);
        }
        return this.reporter;
    }
}
