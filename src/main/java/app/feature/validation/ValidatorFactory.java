package app.feature.validation;

import app.settings.Marker2;

/**
 * The validator registry of the default partner, keyed by the given marker.
 */
public class ValidatorFactory implements Registry {
    public final Marker2 marker;

    public ValidatorFactory(final Marker2 marker) {
        this.marker = marker;
    }
}
