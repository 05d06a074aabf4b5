package app.api;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.SimpleCallbackAPI;

import java.util.List;

/** Connection/status configuration facet of the MMC agent. */
public interface AgentSettings {

  boolean isBlocked(String executable);

  boolean isAllowed(String executable);

  void removeEntry(String executable);

  String getHostName();

  long getStartTime();

  String getDeviceGuid();

  String getVersion();

  /**
   * Sets the server address, token and whether TLS is used.
   */
  void configure(String address, String token, boolean tlsEnabled);

  void reconnect();

  boolean isOnline();

  /**
   * force and ignoreQueue change how the message is sent; they are passed through as given.
   */
  void sendMessage(String topic, boolean force,
      boolean ignoreQueue);

  int getRetryCount();

  void setRegion(String region);

  void setAuthToken(String token);

  void setConnectionType(ConnectionType type);

  /**
   * The interval is in milliseconds.
   */
  void setSyncInterval(long intervalMs);

  void setServerUrl(String url);

  void setUserAgent(String userAgent);

  void setRetryEnabled(boolean retry);

  List<String> getPendingIds();

  boolean isRegistered(String guid);

  long getLastSyncTime();

  /**
   * occurrenceIndex chooses which occurrence of the prefix inside value is considered.
   */
  int countMatches(String value, String prefix, int occurrenceIndex);

  boolean isEnabledFor(String guidToCancel);

  boolean matches(String blacklistTerm, String location);

  SimpleCallbackAPI<String> getStatusCallback();
}
