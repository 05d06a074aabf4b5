package app.api;

import com.velledex.agent.messaging.model.ConnectionType;

import app.settings.NetworkRedirectListener;

/**
 * Also receives network redirect events and flag updates through its parent interfaces.
 */
public interface ConnectionSettings extends NetworkRedirectListener, FlagSetter {
    void setAutoRetry(boolean retry);

    void setWifiOnly(boolean enabled);

    void setConnectionType(ConnectionType type);

    void setMobileDataAllowed(boolean allowed);

    void setBackgroundSync(boolean fromBackground);

    void setTimeoutSeconds(int seconds);

    void reset();

    void setCompressed(boolean enabled);

    void setLoggingEnabled(boolean enabled);
}
