/*
 * Tracks whether the data compression proxy is reachable and decides when a new secured Wi-Fi
 * session begins, persisting the last protected SSID and time in settings. redirectingState,
 * guarded by lock, gates onResult: results arriving while redirection is neither STARTED nor
 * STARTING are dropped. onResult acts only on a change of reachability while forwarding is
 * enabled, and then calls the abstract onAccessibilityChanged. When SSL is used and the proxy is
 * reachable, it marks protection enabled. If the stateProvider installed through requestRedirect
 * also reports STARTED, it opens a session when the SSID differs or the configured seconds have
 * passed. onFinish stamps the protection end time.
 */
package app.net.connection;

import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.file.ConnectionInfoManager;
import app.settings.Asserts;
import app.settings.ConnectionGate;
import app.settings.Converter2;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import org.slf4j.Logger;

public abstract class BaseProxyNotificationState implements DcpCallbacks {
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(BaseProxyNotificationState.class.getSimpleName());
  public final AddressResolver accessibilityListener;
  public final ConnectionGate configContext;
  public final ConnectionInfoManager proxyConfigSource;
  public final SettingsStore2 prefs;
  public final DataCompressionProxyManager proxyManager;
  /**
   * Last reported reachability; it is null until the first result, so with forwarding enabled the
   * first result always counts as a change.
   */
  public Boolean accessible;
  /**
   * Has to be installed through requestRedirect before an SSL-reachable result arrives; otherwise
   * onResult asserts and logs an error instead of checking the VPN state.
   */
  public Converter2<Void, NetworkTrafficRedirectingState> stateProvider;

  /**
   * Guards redirectingState and the whole change-handling block in onResult.
   */
  public final Object lock = new Object();

  public NetworkTrafficRedirectingState redirectingState;

  /**
   * Set when an SSL result shows the proxy reachable, and cleared by onFinish once it has recorded
   * the time.
   */
  public boolean protectionEnabled = false;

  /**
   * Last re-directed secure SSID
   */
  public String lastSecureSsid = "";
  /**
   * Last re-directed secure connection time
   */
  public long lastSecureConnectionTime;

  /**
   * Current SSID
   */
  public String currentSsid = "";

  public BaseProxyNotificationState(AddressResolver accessibilityListener,
          final SettingsStore2 prefs,
          final ConnectionInfoManager proxyConfigSource,
          final DataCompressionProxyManager dcpManager,
          final ConnectionGate configContext) {
    synchronized (lock) {
      redirectingState = NetworkTrafficRedirectingState.STOPPED;
    }
    this.accessibilityListener = accessibilityListener;
    this.prefs = prefs;
    this.proxyConfigSource = proxyConfigSource;
    this.proxyManager = dcpManager;
    this.configContext = configContext;

    // Both SSID fields start from the persisted value, so after a restart on the same network
    // sameWifi holds and only the elapsed time can start a new session.
    currentSsid = lastSecureSsid = prefs.getStringValue(SettingKey.LAST_PROTECTED_WIFI_SSID);
    lastSecureConnectionTime = prefs.getLongValue(SettingKey.LAST_PROTECTED_WIFI_TIME);
    LOG.warn("new BaseDataCompressionProxyNotificationState mostRecentSSID: {}, lastSecureConnectionTime: {}",
            currentSsid, lastSecureConnectionTime);
  }

  public abstract void onAccessibilityChanged(boolean accessible);

  public boolean isInactive() {
    return !isRedirectingActive();
  }

  @Override
  public void setRedirectState(NetworkTrafficRedirectingState status) {
    synchronized (lock) {
      this.redirectingState = status;
    }
  }

  @Override
  public void setProxyHost(String currentSsid) {
    this.currentSsid = currentSsid;

    // A null SSID still replaces currentSsid but is never persisted.
    if ((currentSsid != null) && !StringUtils.isEqual(currentSsid, lastSecureSsid)) {
      prefs.setStringValue(SettingKey.LAST_PROTECTED_WIFI_SSID, currentSsid);
      LOG.warn("Updating most recent SSID: {}", currentSsid);
    } else {
      LOG.debug("Most recent SSID unchanged: {}", currentSsid);
    }
  }

  @Override
  public void onFinish() {
    LOG.warn("onShutdown: log LAST_PROTECTED_WIFI_TIME if protectionEnabled: {}", protectionEnabled);

    // Only the end of a protected period is stamped; when protection is off, nothing is written.
    if (protectionEnabled) {
      protectionEnabled = false;

      lastSecureConnectionTime = System.currentTimeMillis();
      prefs.setLongIfChanged(SettingKey.LAST_PROTECTED_WIFI_TIME, lastSecureConnectionTime);
    }
  }

  @Override
  public void onResult(boolean accessible, final SimpleCallbackAPI<String> onSecureTunnel) {

    // Results are ignored unless redirection is STARTED or STARTING.
    if (isInactive()) {
      LOG.debug("ignoreAccessibilityChange");
      return;
    }

    LOG.debug("DCP accessible={}", accessible);

    // The forwarding config is fetched before taking the lock and reflects the current connection
    // type info.
    final DataCompressionProxyForwardingConfig dcpConfig = proxyManager.getDcpConfig(
            proxyConfigSource.getCurrentTypeInfo(),
            prefs,
            configContext);

    synchronized (lock) {
      // only handle change events and ignore if the proxy is unused/disabled
      if (!(dcpConfig.isEnableForwarding()
              && (this.accessible == null || this.accessible.booleanValue() != accessible))) {
        // Results that are unchanged, or that arrive while forwarding is disabled, still update
        // the stored value and the resolver but skip onAccessibilityChanged and session handling.
        this.accessible = accessible;
        accessibilityListener.setTestsPassed(this.accessible);

        return;
      }

      LOG.debug("dcpAccessible state change, accessible={}, isUseSSL={}",
              accessible, dcpConfig.isUseSSL());

      onAccessibilityChanged(accessible);

      // Example: forwarding on, stored accessible=false, new accessible=true with SSL;
      // onAccessibilityChanged(true) runs, then protection is marked and the VPN state is checked.
      if (dcpConfig.isUseSSL() && accessible) {
        // Only TLS requests count as protection being enabled
        protectionEnabled = true;
        LOG.warn("addCount: protectionEnabled");
        // Since SSL is enabled, also check the VPN state
        if (stateProvider != null) {
          NetworkTrafficRedirectingState state = stateProvider.func(null);
          if (NetworkTrafficRedirectingState.STARTED == state) {
            // VPN is active
            final boolean sameWifi = ((this.lastSecureSsid != null) && (currentSsid != null)
                    && (this.lastSecureSsid.equals(currentSsid)));
            // Example: 1,900,000 ms since the last session gives 1900 s, which starts a new
            // session if it exceeds the configured seconds.
            final long connectionElapseTimeSecs = (System.currentTimeMillis() - lastSecureConnectionTime) / 1000;
            // A new session starts on a different or null SSID, or on the same SSID once the
            // configured number of seconds has passed.
            if (!sameWifi || (connectionElapseTimeSecs > MoboConfigInstance.get().getGlobal().getSecondsBeforeNewWifiSession())) {
              LOG.warn("onDcpAccessibilityChange - new Secured Session: new={} last={} secs={}", currentSsid,
                      lastSecureSsid, connectionElapseTimeSecs);
              if (onSecureTunnel != null) {
                // The callback receives the new SSID, which may be null.
                onSecureTunnel.callback(currentSsid);
              }

              // Updated both in memory and in settings, so later checks compare against this
              // session.
              lastSecureSsid = currentSsid;
              lastSecureConnectionTime = System.currentTimeMillis();
              prefs.setStringValue(SettingKey.LAST_PROTECTED_WIFI_SSID, lastSecureSsid);
              prefs.setLongIfChanged(SettingKey.LAST_PROTECTED_WIFI_TIME, lastSecureConnectionTime);
            }

          }
        } else {
          Asserts.assertWithMessage(false,
                  "Missing call to DataCompressionProxyNotificationStateAPI.init");
          LOG.error("getNetworkTrafficRedirectingState is null, cannot determine VPN state");
        }

      }
      // Reached for every changed result, whether or not protection was enabled.
      this.accessible = accessible;
      accessibilityListener.setTestsPassed(this.accessible);

    }
  }

  @Override
  public void requestRedirect(Converter2<Void, NetworkTrafficRedirectingState> stateProvider) {
    this.stateProvider = stateProvider;
  }

  @Override
  public Boolean isRedirecting() {
    // Returns the stored reachability, which is null before any result or after reset(null).
    return this.accessible;
  }

  @Override
  public void reset(Boolean redirecting) {
    this.accessible = redirecting;
  }

  /**
   * STARTING counts as active, so results that arrive during startup are still handled.
   */
  public final boolean isRedirectingActive() {
    synchronized (lock) {
      return (redirectingState == NetworkTrafficRedirectingState.STARTED) || (redirectingState == NetworkTrafficRedirectingState.STARTING);
    }
  }

}
