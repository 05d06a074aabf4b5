/*
 * Extends ConnectionSettings with setters for VPN enablement, server host, secure mode, account
 * token, roaming and outside protocol, plus a reconnect call.
 */
package app.api;

import com.velledex.common.config.OutsideProtocolConfig;

public interface OutsideConnectionSettings extends ConnectionSettings {
    void setVpnEnabled(boolean enabled);

    void setServerHost(String serverHost);

    void setSecureMode(boolean secure);

    void setAccountToken(String token);

    void setRoamingAllowed(boolean roamingAllowed);

    void reconnect();

    void setOutsideProtocol(OutsideProtocolConfig.OutsideProtocol protocol);
}
