package app.vpn.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.velledex.cacheengine.vpn.BaseVpnCacheService;
import com.velledex.utilities.logging.MoboLogger;

import app.vpn.control.ProtectionService;
import app.foreground.ForegroundController;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

/**
 * Controller variant without the registration wait. Each start command sets the service's
 * foreground state from ForegroundController.startCommand and starts the VPN at once. It does not
 * call the parent's handleStartCommand, so no INITIALIZATION restriction request is made.
 */
public class VpnStartService extends VpnServiceBase {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(VpnStartService.class.getSimpleName());
    public final ForegroundController settings;

    public VpnStartService(ForegroundController settings, BaseVpnCacheService service, Context context, ProtectionService notifier, SettingsStore2 registry) {
        super(settings, service, context, notifier, registry);
        this.settings = settings;
    }

    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        logger.warn("onStartCommand");
        BaseVpnCacheService service = serviceRef.get();
        // serviceRef can yield null; in that case only the foreground update is skipped and
        // startVpn still runs.
        if (service != null) {
            service.setForegrounded(settings.startCommand(intent));
        }
        startVpn();
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
