/*
 * Holds three injected collaborators (a ProxyMarker, a JsonParser and the SettingsStore2) and
 * defines no behavior of its own. ServiceMarker declares no methods, so implementing it adds only
 * the type.
 */
package app.vpn.control;

import com.velledex.utilities.logging.MoboLogger;

import app.codec.JsonParser;
import app.settings.SettingsStore2;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ServiceComponent implements ServiceMarker {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ServiceComponent.class.getSimpleName());

    public final ProxyMarker context;
    public final SettingsStore2 preferences;
    public final JsonParser eventSource;

    @Inject
    public ServiceComponent(final ProxyMarker context, final JsonParser eventSource,
                         final SettingsStore2 preferences) {
        this.context = context;
        this.preferences = preferences;
        this.eventSource = eventSource;
    }
}
