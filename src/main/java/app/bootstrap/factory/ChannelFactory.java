/*
 * Builds the Registry as a new ValidatorFactory around the marker. Only the marker is passed on.
 */
package app.bootstrap.factory;

import app.feature.validation.Registry;
import app.feature.validation.ValidatorFactory;
import app.settings.Marker2;
import app.settings.SettingsStore2;

public class ChannelFactory {

    public static Registry createRegistry(final Marker2 marker, final SettingsStore2 store) {
        return new ValidatorFactory(marker);
    }
}
