/*
 * Setter interface for connection state: hotspot, captive, connection type, user-disabled, on-net,
 * auth server status, other VPN and VPN revoked, plus reset, inheriting redirect and flag
 * handling.
 */
package app.api;

import com.velledex.agent.messaging.model.ConnectionType;

import app.settings.NetworkRedirectListener;

public interface ConnectionSettings extends NetworkRedirectListener, FlagSetter {
    void setHotspotEnabled(boolean enabled);

    void setCaptive(boolean captive);

    void setConnectionType(ConnectionType type);

    void setUserDisabled(boolean disabled);

    void setOnNet(boolean onNet);

    void setAuthServerStatus(int statusCode);

    void reset();

    void setOtherVpnEnabled(boolean enabled);

    void setVpnRevoked(boolean revoked);
}
