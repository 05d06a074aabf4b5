/*
 * Declares the bookkeeping a DNS resolver exposes: request, block and error counts, client and
 * per-server response times, and a snapshot of these figures keyed by network metric.
 */
package agent.console;

import com.velledex.web.net.InetHelper;

import app.settings.NetworkMetric;
import app.settings.SettingsStore2;
import app.traffic.stats.DnsState;

import java.util.Map;

public interface DnsResolver {
  DnsState getState();

  void incrementRequestCount();

  void recordResponseTime(long responseTime, boolean collectStats);

  Map<NetworkMetric, Long> getDnsStats();

  void recordServerResponseTime(long serverResponseTime, boolean defaultResolver, InetHelper.DnsProtocol protocol, boolean collectStats);

  void incrementBlockCount();

  void addBlockCount(long blocks);

  void recordResponseTimeInSettings(SettingsStore2 settings, long responseTime);

  void reportError(DnsFailure errorType);

  /**
   * Error categories accepted by reportError.
   */
  public static enum DnsFailure {
    TRUNCATED, FORMAT_ERROR, SERVER_ERROR, NOT_IMPLEMENTED, UNKNOWN_ERROR;

    private DnsFailure() {
    }
  }
}
