/*
 * Ties the proxy's lifecycle to device posture and traffic redirection: the constructor wires
 * listeners, and a bad-posture report can end the process. On non-Apple platforms a redirect-state
 * listener is registered on the event bus, and it calls the DCP launcher with (true, true) each
 * time redirection reaches STARTED. On every platform a posture listener routes issue sets to
 * onPostureChanged. If EXIT_ON_BAD_POSTURE is set, that method clears ENABLED and schedules
 * exitWithReason after a delay of 1000. exitWithReason stores the failure message in settings,
 * posts a notification only in developer mode, then terminates the JVM with the failure type's
 * index as exit status.
 */
package app.net.connection;

import com.velledex.manager.EventBus;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.storage.CacheConfig2;
import app.posture.PostureMonitor;
import app.settings.NetworkRedirectListener;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.vpn.control.DcpLauncher;
import app.vpn.control.NetworkTrafficRedirectingListener;
import app.vpn.control.VpnBase;

import java.util.Set;

import org.slf4j.Logger;

public abstract class BaseProxyController implements ProxyController {
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(BaseProxyController.class.getSimpleName());
  public final VpnBase statusReporter;
  public final SettingsStore2 settings;
  /**
   * Stays null on Apple platforms, where no redirect listener is created or registered.
   */
  public NetworkTrafficRedirectingListener postureListener;

  public BaseProxyController(SettingsStore2 settings,
          VpnBase vpnController,
          EventBus eventBus,
          DcpLauncher dcpLauncher,
          PostureMonitor postureMonitor) {
    this.settings = settings;
    this.statusReporter = vpnController;
    if (!Platform.isApple()) {
      postureListener = new NetworkTrafficRedirectingListener(
              new NetworkRedirectListener() {
                @Override
                public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState networkTrafficRedirectingState) {
                  if (networkTrafficRedirectingState == NetworkTrafficRedirectingState.STARTED) {
                    dcpLauncher.launch(true, true);
                  }
                }
              }
      );
      eventBus.register(postureListener);
    }
    LOG.warn("POSTURE: Adding posture listener");
    // The posture listener is added on all platforms, outside the platform branch above.
    postureMonitor.addListener((issues) -> onPostureChanged(issues));
  }

  /**
   * The issue set is only logged; whether to exit depends solely on the EXIT_ON_BAD_POSTURE
   * setting, so any posture report triggers the exit when that setting is on.
   */
  private void onPostureChanged(Set set) {
    boolean exitOnBadPosture = settings.getBooleanValue(SettingKey.EXIT_ON_BAD_POSTURE);
    LOG.error("POSTURE: Device posture issues={}, exitOnBadPosture={}", set, exitOnBadPosture);
    if (exitOnBadPosture) {
      // Disable the VPN and exit.
      settings.setBooleanValue(SettingKey.ENABLED, false);

      // Exit after a short delay.
      TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
        @Override
        public void run() {
          // Runs on the scheduler after the delay, so the ENABLED=false write above always happens
          // before the process exits.
          exitWithReason(CacheConfig2.FailureType.BAD_POSTURE);
        }
      }, 1000);
    }
  }

  /**
   * Does nothing in this class; the enabled flag is handled through settings instead.
   */
  @Override
  public void setEnabled(boolean value) {

  }

  @Override
  public SettingsStore2 getSettings() {
    return settings;
  }

  @Override
  public void exitWithReason(CacheConfig2.FailureType failureType) {
    // The reason is written before the notification and System.exit, so it is in settings by the
    // time the process ends.
    getSettings().setStringValue(SettingKey.UNEXPECTED_SHUTDOWN_REASON, failureType.getMessage());

    // Status is reported only while developer mode is unlocked.
    if (settings.isDeveloperModeUnlocked()) {
      statusReporter.postFormattedNotification(1, "Exiting", failureType.getMessage(), true, true);
    }

    // Never returns; for example a failure type with index 3 makes the process exit with status 3.
    System.exit(failureType.getIndex());
  }
}
