package app.vpn.service;

import android.content.Context;
import android.content.Intent;

import com.velledex.cacheengine.vpn.BaseVpnCacheService;
import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;

import app.vpn.control.ProtectionService;
import app.foreground.ForegroundController;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * VPN cache service controller that starts the VPN only once an MMC agent GUID is stored in
 * SettingsStore2, or after a short wait if none appears. start() starts the VPN at once when the
 * GUID is present. Otherwise it hands waitForRegistration to TaskScheduler, which polls and then
 * starts the VPN either way. handleStartCommand requests a restriction for the INITIALIZATION
 * event before deferring to the base controller.
 */
public class VpnServiceBase extends BaseVpnCacheService.Controller {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(VpnServiceBase.class.getSimpleName());
    /**
     * One second, used both as the sleep length and as the step of the wait counter.
     */
    public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(1);

    public final ProtectionService notifier;
    public final SettingsStore2 registry;

    public VpnServiceBase(ForegroundController settings, BaseVpnCacheService service, Context context, ProtectionService notifier, SettingsStore2 registry) {
        super(service);
        this.notifier = notifier;
        this.registry = registry;
    }

    @Override
    public boolean isRunning() {
        return !isRegistered();
    }

    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        logger.warn("onStartCommand");
        notifier.requestRestriction(Constants.ServiceEvent.INITIALIZATION);
        return super.handleStartCommand(intent, flags, startId);
    }

    public final boolean isRegistered() {
        // Registration means the stored MMC agent GUID string is not empty.
        return !registry.getStringValue(SettingKey.MMC_AGENT_GUID).isEmpty();
    }

    @Override
    public void start() {
        logger.warn("start");
        if (isRegistered()) {
            startVpn();
        } else {
            logger.warn("Waiting for MMC registration");
            // Runs on TaskScheduler, so start() returns without blocking its caller while the wait
            // goes on.
            TaskScheduler.INSTANCE.execute(this::waitForRegistration);
        }
    }

    // Polls for up to two seconds for the registration, then starts anyway
    private void waitForRegistration() {
        // The counter adds time per sleep rather than measuring the clock. With a 1000 ms step it
        // sleeps at i=0 and i=1000 and stops at i=2000, so there are at most two sleeps. An
        // interrupt cuts a sleep short, but the loop still counts the full step.
        for (long i = 0; i < TimeUnit.SECONDS.toMillis(2) && !isRegistered(); i = i + RETRY_DELAY_MS) {
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException ignored) {
            }
        }
        startVpn();
    }
}
