package net.melroro;

import app.net.connection.UidResolver;

import java.net.InetSocketAddress;

/**
 * Base connection
 */
public abstract class ConnectionBase {
    /**
     * Empty app info used as the default
     */
    public static final UidResolver.AppInfo EMPTY_ADDRESS = new UidResolver.AppInfo(null, null);

    /**
     * Id of the app owning the connection
     */
    public int appId = 0;

    /**
     * Info of the app owning the connection
     */
    public UidResolver.AppInfo address = EMPTY_ADDRESS;

    /**
     * Returns the package name of the app info
     */
    public String getDomainName() {
        // Throws NullPointerException if address was set to null; getAddressOrDefault covers that
        // case.
        return address.getPackageName();
    }

    /**
     * Returns the display name of the app info
     */
    public String getApplicationName() {
        return address.getDisplayName();
    }


    /**
     * Sets the app id and app info
     */
    public void setRoute(int appId, UidResolver.AppInfo hostname) {
        this.appId = appId;
        this.address = hostname;
    }

    /**
     * Sets the app id and builds the app info from the given names
     */
    public void setRouteFromStrings(int appId, String hostname, String appName) {
        setRoute(appId, new UidResolver.AppInfo(hostname, appName));
    }

    /**
     * Returns the app info, or UNKNOWN if none is set
     */
    public UidResolver.AppInfo getAddressOrDefault() {
        // address may be set to null through setRoute, so callers that need a value use this
        // method.
        UidResolver.AppInfo address = this.address;
        return address != null ? address : UidResolver.AppInfo.UNKNOWN;
    }

    public int getAppId() { return appId; }

    /**
     * Returns the IP protocol number: 6 for TCP, 17 for UDP.
     */
    public abstract int getIpProtocol();

    /**
     * Get local address
     */
    public abstract InetSocketAddress getLocalAddress();

    /**
     * Get remote address
     */
    public abstract InetSocketAddress getRemoteAddress();
}
