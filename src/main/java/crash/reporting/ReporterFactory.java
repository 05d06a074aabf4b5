/*
 * Supplies the EventHandler that EventSubmitter calls on each dispatch; initialize takes the VPN
 * controller and the permission API.
 */
package crash.reporting;

import app.account.lookup.VpnController;
import app.billing2.VpnPermissionApi;

public interface ReporterFactory {
    EventHandler createHandler(ReportSink reportSink);

    void initialize(VpnController vpnController, VpnPermissionApi vpnPermissionApi);
}
