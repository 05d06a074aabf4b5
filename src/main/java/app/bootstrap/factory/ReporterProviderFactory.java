/*
 * Returns a new ReporterProvider on every call, passing the feature info and settings store
 * straight through.
 */
package app.bootstrap.factory;

import app.feature.Feature;
import app.settings.SettingsStore2;

public class ReporterProviderFactory {
    public static ReporterProvider createReporterProvider(final Feature info, final SettingsStore2 store) {
        return new ReporterProvider(info, store);
    }
}
