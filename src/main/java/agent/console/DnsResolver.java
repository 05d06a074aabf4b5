package agent.console;

import com.velledex.web.net.InetHelper;

import app.settings.NetworkMetric;
import app.settings.SettingsStore2;
import app.traffic.stats.DnsState;

import java.util.Map;

public interface DnsResolver {
  DnsState getState();

  void reset();

  void scheduleUpdate(long timeout, boolean checkIntervalStats);

  Map<NetworkMetric, Long> getDnsStats();

  void sendDnsQuery(long startTime, boolean resetRequested, InetHelper.DnsProtocol protocol, boolean IPv6prefered);

  void flush();

  void setInterval(long value);

  void recordResult(SettingsStore2 settings, long startTime);

  void reportError(DnsFailure errorType);

  public static enum DnsFailure {
    TRUNCATED, FORMAT_ERROR, SERVER_ERROR, NOT_IMPLEMENTED, UNKNOWN_ERROR;

    private DnsFailure() {
    }
  }
}
