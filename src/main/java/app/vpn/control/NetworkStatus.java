package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;

/**
 * Read-only view of device connectivity, Wi-Fi and supplicant state.
 */
public interface NetworkStatus {
	/** Returns {@code true} if the network is in a connected state. */
	boolean isNetworkConnected();
	/** Returns {@code true} if the active network's detailed state is BLOCKED. */
	boolean isNetworkBlocked();
	/** Returns {@code true} if the status was built from an intent. */
	boolean hasIntent();
	/** Returns {@code true} if there is an active network. */
	boolean hasActiveNetwork();

	/** Returns the name of the active network. */
	String getNetworkName();
	
	/** Returns the name of the Wi-Fi supplicant state. */
	String getSupplicantStateName();

	/** Returns {@code true} if the Wi-Fi supplicant state is UNINITIALIZED. */
	boolean isSupplicantUninitialized();
	/** Returns {@code true} if the intent's network info is of the VPN type. */
	boolean isVpnNetworkEvent();

	/** Returns {@code true} if the active network is a connected Wi-Fi network. */
	boolean isWifiConnected();

	/** Tests if the Wi-Fi hotspot (access point) is enabled. */
	boolean isWifiApEnabled();
	/** Tests if the Wi-Fi supplicant state is COMPLETED. */
	boolean isSupplicantCompleted();

	/** Returns {@code true} if the network is in a roaming state. */
	boolean isRoaming();

	/** Returns {@code true} if the Wi-Fi supplicant state is ASSOCIATED. */
	boolean isSupplicantAssociated();

	/** Returns the network type. */
	int getNetworkType();
	
	/** Returns a normalized enum representation for the connection details. */
	ConnectionType getConnectionType();

	/** Returns {@code true} if the intent's network info is a disconnected VPN. */
	boolean isVpnDisconnected();
	/** Returns {@code true} if Wi-Fi is enabled. */
	boolean isWifiEnabled();
}
