/*
 * A ConnectivityListener that does nothing: it discards its constructor arguments, always reports
 * inactive and ignores the flag setter. refresh throws IllegalStateException, so callers must
 * check applicability before calling it.
 */
package app.bootstrap;

import app.account.lookup.VpnController;
import app.api.FlagSetter;
import app.api.ReportingPreferences;
import app.billing.product.ConnectivityListener;
import app.settings.SettingsStore2;
import auth.provider.DeeplinkHandler;

public class NoOpActivator implements ConnectivityListener {
    public NoOpActivator(VpnController channel, SettingsStore2 store, DeeplinkHandler handler, ReportingPreferences reporting) {
        // Ignore.
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void refresh() {
        throw new IllegalStateException("Not applicable, check needsActivation() before calling");
    }

    @Override
    public void setFlagSetter(FlagSetter setter) {
        // Ignore
    }
}
