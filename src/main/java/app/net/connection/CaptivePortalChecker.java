/*
 * Runs a captive portal detection and spreads its result. The connection manager's captive flag,
 * the connection tracker and an event bus post are all updated. Then either the notifier is
 * launched and a logged-in event is sent, or a captive event is sent when safe DNS is enabled. Any
 * Throwable raised during the check is logged at debug level and swallowed.
 */
package app.net.connection;

import app.account.lookup.VpnController;
import app.cache.file.AbstractConnectionManager;
import app.settings.FlagHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.DcpLauncher;
import app.vpn.control.ProtectionService;
import com.velledex.manager.EventBus;
import com.velledex.proxyserver.CaptivePortalHandler;
import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

/**
 * Checks for the presence of a captive portal
 *
 */
public class CaptivePortalChecker
{
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(CaptivePortalChecker.class
      .getSimpleName());

  public final SettingsStore2 settings;
  public final AbstractConnectionManager portalStatus;
  public final ConnectionManager networkTracker;
  public final EventBus eventBus;
  public final DcpLauncher notifier;
  public final ProtectionService messageSender;
  public VpnController networkMonitor;

  public CaptivePortalChecker(SettingsStore2 settings, AbstractConnectionManager connectionStatus,
      ConnectionManager connectionTracker, EventBus eventBus,
      DcpLauncher captivePortalNotifier, ProtectionService agentMessageSender,
      VpnController networkMonitor)
  {
    this.settings = settings;
    this.portalStatus = connectionStatus;
    this.networkTracker = connectionTracker;
    this.eventBus = eventBus;
    this.notifier = captivePortalNotifier;
    this.messageSender = agentMessageSender;
    this.networkMonitor = networkMonitor;
  }

  /**
   * Performs the captive portal check
   */
  public boolean checkCaptivePortal()
  {
    // Starts false, so a failure in detection itself reports no portal; if a later step throws,
    // the detected value is still returned.
    boolean captivePortal = false;
    try
    {
      logger.debug("Performing captive portal check (dcp)");
      captivePortal = CaptivePortalHandler.isCaptivePortal();
      logger.info("Captive portal check result: {}", captivePortal);
      updatePortalState(captivePortal);
      // With no portal, the notifier is launched with false and true, and the logged-in event goes
      // out only while the message sender has started.
      if (!captivePortal)
      {
        notifier.launch(false, true);
        if (messageSender.isStarted())
        {
          logger.info("sending CAPTIVE_PORTAL_LOGGED_IN");
          sendLoggedInBroadcast();
        }
      } else if (isSafeDnsEnabled())
      {
        logger.debug("sending CAPTIVE_PORTAL broadcast");
        sendCaptivePortalBroadcast();
      }
    } catch (Throwable t)
    {
      logger.debug("Error performing captive portal check (dcp): " + t.getMessage());
    }
    return captivePortal;
  }

  public boolean isNetworkOnline()
  {
    return networkMonitor.isEnabled();
  }

  public boolean isSafeDnsEnabled()
  {
    return settings.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS);
  }

  public void sendCaptivePortalBroadcast()
  {
    messageSender.checkRestriction(Constants.ServiceEvent.CAPTIVE_PORTAL_CAPTIVE);
  }

  public void sendLoggedInBroadcast()
  {
    messageSender.checkRestriction(Constants.ServiceEvent.CAPTIVE_PORTAL_LOGGED_IN);
  }

  /**
   * Pushes the same value to all three receivers in this order; checkCaptivePortal calls this
   * before any notifier or event work.
   */
  public void updatePortalState(boolean state)
  {
    portalStatus.setCaptive(state);
    this.networkTracker.isRunning(state);
    eventBus.post(new FlagHolder(state));
  }
}
