/*
 * Declares the Wi-Fi state the agent keeps for each SSID. This includes ignore counters for open
 * networks, auto-secure choices per SSID and network type, and a manually secured SSID with its
 * disconnect time. It also covers a session timeout and reports of secured, unsecured and boosted
 * sessions. Most methods take the SSID as their key, and several also take a network type.
 */
package app.api;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.SimpleCallbackAPI;

import java.util.List;

/** Connection/status configuration facet of the MMC agent. */
public interface AgentSettings {

  boolean isNewWifiSession(String ssid);

  boolean isOpenSsidIgnored(String ssid);

  void resetIgnoreCount(String ssid);

  String getCurrentBssid();

  long getManuallySecuredSsidDisconnectTime();

  String getManuallySecuredSsid();

  String getCurrentSsid();

  void setAutoSecure(String ssid, String networkType, boolean shouldAutoSecure);

  void joinWifi();

  boolean isWarnUnsecuredEnabled();

  void reportBoostedSession(String ssid, boolean secured,
      boolean deadZone);

  int getMaxIgnoreCount();

  void incrementOpenSsidIgnoredCount(String ssid);

  void reportSecuredSession(String ssid);

  void leaveWifi(ConnectionType type);

  /**
   * The time is in milliseconds.
   */
  void setManuallySecuredSsidDisconnectTime(long time);

  void reportUnsecuredSession(String ssid);

  void setManuallySecuredSsid(String ssid);

  void setWarnUnsecuredEnabled(boolean warn);

  List<String> getSsidsAtIgnoreLimit();

  boolean shouldWarn(String ssid);

  long getSessionTimeoutMs();

  int updateIgnoreCount(String ssid, String networkType, int step);

  boolean clearSsidCounters(String ssid);

  boolean shouldAutoSecure(String ssid, String networkType);

  SimpleCallbackAPI<String> getSecuredSessionCallback();
}
