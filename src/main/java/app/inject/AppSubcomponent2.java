package app.inject;

import com.melvinor.welviza.preload.PreloadSoftwareUpdateCheckIntentService;
import com.velledex.billing.services.BaseProductIntentService;
import com.velledex.billing.services.RetryServerIntentService;
import com.velledex.billing.services.ValroVoRetryServerIntentService;
import com.velledex.cacheengine.AndroidCasHeartbeatService;
import com.velledex.cacheengine.CacheService;
import com.velledex.cacheengine.StatisticsProvider;
import com.velledex.cacheengine.app.main.more.DevOptionsActivity;
import com.velledex.cacheengine.firebase.MelvinorFirebaseMessagingService;
import com.velledex.cacheengine.manager.CaptivePortalCheckTaskService;
import com.velledex.cacheengine.manager.EventNotificationManagerProvider;
import com.velledex.cacheengine.manager.HeartbeatScreenReceiver;
import com.velledex.cacheengine.manager.ManagedConfigBroadcastReceiver;
import com.velledex.cacheengine.manager.ManagedConfigIntentService;
import com.velledex.cacheengine.manager.ServiceManagerIntentService;
import com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService;
import com.velledex.cacheengine.manager.SoftwareUpdateManager;
import com.velledex.cacheengine.manager.WifiSessionListenerIntentService;
import com.velledex.cacheengine.permissions.PermissionRequestActivity;
import com.velledex.user.activity.UserActivityManager;
import com.velledex.util.ConnectivityPoller;
import com.velledex.util.GenericNotificationPublisher;
import com.velledex.util.StartServiceJob;
import com.velledex.util.SurveyNotificationPublisher;
import com.velledex.util.UpgradeNotificationPublisher;

import app.account.lookup.VpnController;
import app.vpn.control.ProtectionService;
import app.vpn.control.ValroVoServiceBase;

/**
 * Entry points of the services, receivers, providers and jobs, which reach the graph through the
 * held {@link MelvinorContext}; each fills the injected members of the given object.
 */
public interface AppSubcomponent2 {
    VpnController vpnController();

    ProtectionService protectionService();

    void injectDevOptions(DevOptionsActivity activity);

    void inject(AppBackupAgent backupAgent);

    void inject(ValroVoServiceBase valroVoServiceBase);

    void inject(PreloadSoftwareUpdateCheckIntentService preloadSoftwareUpdateCheckIntentService);

    void inject(SurveyNotificationPublisher surveyNotificationPublisher);

    void inject(StartServiceJob startServiceJob);

    void inject(UpgradeNotificationPublisher upgradeNotificationPublisher);

    void inject(ConnectivityPoller connectivityPoller);

    void inject(ServiceManagerIntentService serviceManagerIntentService);

    void inject(GenericNotificationPublisher genericNotificationPublisher);

    void inject(UserActivityManager userActivityManager);

    void inject(MelvinorFirebaseMessagingService melvinorFirebaseMessagingService);

    void inject(PermissionRequestActivity permissionRequestActivity);

    void inject(AndroidCasHeartbeatService androidCasHeartbeatService);

    void inject(StatisticsProvider statisticsProvider);

    void inject(SoftwareUpdateManager softwareUpdateManager);

    void inject(EventNotificationManagerProvider eventNotificationManagerProvider);

    void inject(WifiSessionListenerIntentService wifiSessionListenerIntentService);

    void inject(ManagedConfigIntentService managedConfigIntentService);

    void inject(SoftwareUpdateCheckIntentService softwareUpdateCheckIntentService);

    void inject(ManagedConfigBroadcastReceiver managedConfigBroadcastReceiver);

    void inject(HeartbeatScreenReceiver heartbeatScreenReceiver);

    void inject(CaptivePortalCheckTaskService captivePortalCheckTaskService);

    void inject(CacheService cacheService);

    void inject(RetryServerIntentService retryServerIntentService);

    void inject(ValroVoRetryServerIntentService valroVoRetryServerIntentService);

    void inject(BaseProductIntentService baseProductIntentService);
}
