/*
 * Creates a new RegisterValidator as the ValidationListener, built from the given service tag
 * parser and settings store.
 */
package app.bootstrap.factory;

import app.feature.validation.RegisterValidator;
import app.feature.validation.ValidationListener;
import app.net.base.ServiceTag;
import app.settings.SettingsStore2;

public class SenderFactory {

    public static ValidationListener createValidationListener(final ServiceTag parser, final SettingsStore2 store) {
        return new RegisterValidator(parser, store);
    }
}
