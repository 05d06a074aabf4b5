package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;

/**
 * Read-only view of device connectivity, power and screen state.
 */
public interface NetworkStatus {
	/** Returns {@code true} if the network is in a connected state. */
	boolean isNetworkConnected();
	/** Returns {@code true} if the network is currently metered. */
	boolean isMetered();
	/** Returns {@code true} if the network connection is WiFi. */
	boolean isWifi();
	/** Returns {@code true} if the network connection is in a roaming state. */
	boolean isRoaming();

	/** Returns the name of the active network. */
	String getNetworkName();
	
	/** Returns the carrier name. */
	String getCarrierName();

	/** Returns {@code true} if there's an active VPN. */
	boolean isVpnActive();
	/** Returns {@code true} iff air plane mode is enabled. */
	boolean isAirplaneMode();

	/** Returns {@code true} if the user has roaming explicitly enabled. */
	boolean isRoamingAllowed();

	/** Tests if the device is connected to a WiFi network. */
	boolean isWifiConnected();
	/** Tests if the device is in a charging state of any kind. */
	boolean isCharging();

	/** Returns {@code true} if there's an active mobile connection. */
	boolean isMobileConnected();

	/** Returns {@code true} if the battery is low. */
	boolean isLowBattery();

	/** Returns the network type. */
	int getNetworkType();
	
	/** Returns a normalized enum representation for the connection details. */
	ConnectionType getConnectionType();

	/** Returns {@code true} if the app is in the background. */
	boolean isBackgrounded();
	/** Returns {@code true} if the screen is on */
	boolean isScreenOn();
}
