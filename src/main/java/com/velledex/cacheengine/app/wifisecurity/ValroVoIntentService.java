/*
 * Background service that reacts to service events carrying a license state. It stores the
 * license-active flag, starts the cache service when licensed, and on wi-fi decides whether to
 * warn about an unsecured network or offer protection on a secured one. onHandleIntent(Intent)
 * enters the foreground, then the base class delivers the license state to
 * onHandleIntent(LicenseState, Intent), which refreshes and runs checkWifiAndLicenseState2.
 * Warnings either start the unsecured-network activity directly or post a heads-up notification
 * built from primary and secondary action lists. initialize must run first so appContext, the
 * foreground controller and injected fields exist.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.billing.services.BaseProductIntentService;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.wifisecurity.BaseValroVoHeadsUpNotificationBroadcastReceiver.Action;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.proxyserver.CaptivePortalHandler;
import com.velledex.utilities.Constants.ServiceEvent;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyController;
import app.foreground.ForegroundController;
import app.foreground.UiHelper;
import app.settings.Asserts;
import app.settings.Feature;
import app.settings.PromptPolicy;
import app.settings.SettingKey;
import app.settings.WifiSecureType;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.history.ShutdownTimes;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.DeviceIdProvider;
import app.inject.FeatureManager;
import app.inject.WifiUtils;
import app.api.AgentSettings;
import app.api.CacheUsageInfo;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceFactory;
import app.vpn.control.VpnBase;
import app.resources.DrawableIds;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import app.billing.core.RefreshManager;
import app.billing.prefs.DaoRegistry;
import billing.license.LicenseState;
import app.activation.LicenseUtils;
import app.agent.request.MmcCommunications;
import platform.compat.PendingIntents;
import e.g.t.licenseevents.LicenseEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoIntentService extends BaseProductIntentService {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ValroVoIntentService.class.getSimpleName());

  @Inject
  public FeatureManager licenseManager;
  @Inject
  public ProtectionService licenseEvents;
  @Inject
  public AbstractConnectionManager networkStatus;
  @Inject
  public ProxyController networkManager;
  @Inject
  public ConnectionManager wifiConfigReader;
  @Inject
  public ConnectionInfoManager wifiInfoProvider;
  @Inject
  public LicenseEventListener headsUpHelper;
  @Inject
  public ProductManagerFactory productManagerFactory;

  @Inject
  public AgentSettings wifiSecurityChecker;

  @Inject
  public CacheUsageInfo wifiConnectionProvider;
  @Inject
  public PrivacyToggle notificationPoster;

  @Inject
  public DaoRegistry licenseRepository;

  @Inject
  public VpnBase valroVoHelper;
  @Inject
  public ServiceFactory unlicensedPromptPolicy;

  /**
   * Set by initialize; until then getApplicationContext falls back to the framework context.
   */
  public Context appContext;
  public ForegroundController appStateMonitor;

  /**
   * Products from the latest license state, copied into the unsecured-network activity intent;
   * null before the first license state arrives.
   */
  public Set<ProductForClient> purchasedProducts;

  public ValroVoIntentService() {
    super("ValroVoIntentService");
  }

  /**
   * @return The activity to launch when displayed from within this service; allows
   *         extending classes to use a different activity.
   */
  public Class<?> getUnsecuredActivity() {
    return UnsecuredWifiNetworkActivity.class;
  }

  @Override
  public boolean canHandleIntent(final ServiceEvent arg1) {
    final boolean valroVoPurchasingEnabled = isValroVoPurchasingEnabled();

    boolean permissionNeedsGranted = false;

    // API 30 (R) and later check READ_PHONE_NUMBERS, older releases READ_PHONE_STATE; either a
    // missing permission or enabled purchasing alone makes the result true.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      permissionNeedsGranted = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED;
    } else {
      permissionNeedsGranted = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    boolean retVal = valroVoPurchasingEnabled || permissionNeedsGranted;
    LOG.warn("Secure: canHandleIntent() valroVoPurchasingEnabled={}, needsMsisdnPermission={} retval={}", valroVoPurchasingEnabled, permissionNeedsGranted, retVal);
    return retVal;
  }

  public boolean isValroVoPurchasingEnabled() {
    return  moboSharedPrefs.getBooleanValue(SettingKey.ACTIVATE_SECURE_WIFI_PURCHASING);
  }

  @Override
  public Context getApplicationContext() {
    return (appContext == null) ? super.getApplicationContext() : appContext;
  }

  @Override
  public ProductManager getProductManager() {
    // Created once for the SECURE_WIFI type and cached in the inherited field; later calls return
    // the same instance.
    if(productManager == null) {
      productManager = productManagerFactory.getProductManager(WifiSecureType.SECURE_WIFI, true);
    }
    return productManager;
  }

  /**
   * Order matters: the context is stored and the service enters the foreground before injection,
   * and injection completes before the base onCreate runs.
   */
  public void initialize(final Context context) {
    this.appContext = context;
    appStateMonitor = new ForegroundController(this);
    appStateMonitor.startForegroundWithoutIntent();

    AppSubcomponent appSubcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
    appSubcomponent.injectValroVoIntentService(this);
    super.onCreate();
  }

  @Override
  public void onCreate() {
    // appContext is still null at this point, so the framework application context is what gets
    // stored.
    initialize(getApplicationContext());
  }

  @Override
  public void onHandleIntent(final Intent intent) {
    // Foreground promotion uses the incoming intent before the base class dispatches it.
    appStateMonitor.startForegroundIfNeeded(intent);
    super.onHandleIntent(intent);
  }

  @Override
  public void onHandleIntent(final LicenseState licenseState, final Intent intent) {

    // The trigger travels as the ordinal in the "extraInfo" int extra; a missing extra yields
    // UNKNOWN.
    ServiceEvent event = ServiceEvent.fromOrdinal(intent.getIntExtra("extraInfo", ServiceEvent.UNKNOWN.ordinal()));
    LOG.warn("SWFIntentSvc: onHandleIntent(): called due to {}", event);

    final Set<ProductForClient> products = licenseState.getProducts();
    final List<License> licenses = licenseState.getLicenses();
    final boolean licenseFailed = !licenseState.isServiceActive();

    new RefreshManager(productManager, moboSharedPrefs, licenseRepository).onLicenseRefresh(licenseState, null);

    // Kept so showUnsecuredWifiAlert can attach the products to the activity intent.
    purchasedProducts = products;
    checkWifiAndLicenseState2(licenses, licenseFailed, event);
  }

  public void checkWifiAndLicenseState2(List<License> licenses, boolean licenseActive, ServiceEvent trigger) {

    LOG.debug("checkWifiAndLicenseState()");

    // without a reachable licensing server the locally stored feature state is used instead
    boolean hasLicensingServer = this.moboSharedPrefs.getBooleanValue(SettingKey.LICENSES_SERVER_REACHABLE);

    // A null or empty list stops everything below, including the LICENSE_ACTIVE update and service
    // start.
    if(licenses == null || licenses.isEmpty()) {
      LOG.info("Do not proceed with wifi checking due to lack of any local licenses.");
      return;
    }

    // Any single recurring license is enough to allow the unlicensed prompts further down.
    boolean hasRecurringLicense = false;
    for(License license : licenses) {
      if(license.isRecurring()) {
        hasRecurringLicense = true;
        break;
      }
    }
    
    // Without a reachable licensing server the passed flag is replaced by the locally stored
    // ENCRYPT feature state.
    if(!hasLicensingServer) {
      licenseActive = LicenseUtils.isFeatureEnabled(moboSharedPrefs, Feature.ENCRYPT);
    }
    // The setting is written and the restriction check fired only when the value changes, so
    // repeated events with the same state do nothing here.
    if(licenseActive != moboSharedPrefs.getBooleanValue(SettingKey.LICENSE_ACTIVE)) {
      moboSharedPrefs.setBooleanValue(SettingKey.LICENSE_ACTIVE, licenseActive);
      licenseEvents.checkRestriction(ServiceEvent.LICENSES_CHANGE);
    } 

    // License handling above runs on every connection type; the checks below apply only to wi-fi.
    updateServiceState(licenseActive);

    if(!networkStatus.getConnectionType().equals(ConnectionType.WIFI)) {
      LOG.info("Not wifi, skipping");
      return;
    }

    // Only connection-change events can lead to the phone-permission prompt.
    if(trigger.equals(ServiceEvent.CONNECTION_CHANGE)) {
      checkReadPhoneState2(appContext, licenses);
    }

    boolean isUnsecure = ! wifiInfoProvider.getCurrentTypeInfo().isSecure();
    // Without location permission the wi-fi info may be incomplete, so the earlier captive-portal
    // state decides whether the network counts as unsecured.
    if(!WifiUtils.hasLocationPermission(getApplicationContext(), moboSharedPrefs)) {
      // we might not get values from wifiInfo
      isUnsecure = networkStatus.isWasCaptive();
      LOG.warn("isWifiUnsecured set from wasCaptive(): {}", isUnsecure);
    }
    final String ssid = wifiSecurityChecker.getCurrentSsid();
    // A non-empty ssid that shouldWarn rejects suppresses all further prompting for this
    // network.
    if(ssid.length() > 0 && !wifiSecurityChecker.shouldWarn(ssid)) {
      LOG.warn("should not warn {}", ssid);
      return;
    }

    // if no ssid, user may have disabled location.  So need to be able to notify to get them to enable,
    // but not very often.
    if(ssid.isEmpty() && !PromptPolicy.shouldPrompt(moboSharedPrefs, SettingKey.LAST_UNLICENSED_PROMPT_MILLS, DateUtils.DAY_IN_MILLIS)) {
      LOG.warn("Skipping unsecured wifi prompt for interval");
      return;
    }
    
    // The captive-portal check only runs in the foreground; in the background the prompt logic
    // continues even on a captive network.
    if(appStateMonitor.isForeground()) {
      if(CaptivePortalHandler.isCaptivePortal()) {
        LOG.warn("WiFi still captive, not warning: {}", ssid);
        return;
      }
    } else {
      LOG.warn("Skipping CP, not foreground");
    }
    
    final String subtype = wifiInfoProvider.getCurrentTypeInfo().getSubType();
    
    ArrayList<Action> primaryActions = new ArrayList<>();
    ArrayList<Action> secondaryActions = new ArrayList<>();

    // Example: an unsecured network with an active license may send the command broadcast;
    // unsecured, unlicensed with a recurring license shows the alert; a secured network is handled
    // only when PROTECT_SECURE_WIFIS is on.
    if(isUnsecure) {
      if(licenseActive) {
        if(!licenseManager.isSecureActive()) {
          // setPackage limits delivery to this app's receivers; the command is sent only while the
          // secure feature reports inactive.
          Intent commandIntent = new Intent("com.velledex.cacheengine.ACTION_COMMAND").putExtra("com.velledex.cacheengine.command", 301);
          commandIntent.setPackage(getPackageName());
          sendBroadcast(commandIntent);
        }
      } else if(hasRecurringLicense) {
        // In this branch isSecure is passed as false. The prompt time is recorded only when the
        // alert was shown, and that time drives the daily empty-ssid throttle above.
        if(showUnsecuredWifiAlert(trigger, licenses, ssid, primaryActions, secondaryActions, subtype, !isUnsecure)) {
          moboSharedPrefs.setLongIfChanged(SettingKey.LAST_UNLICENSED_PROMPT_MILLS, System.currentTimeMillis());
        }
      }
    } else if(moboSharedPrefs.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS)) {
      // Whether the network is already set to be secured automatically for this ssid and subtype.
      final boolean isSsidPocketed = wifiSecurityChecker.shouldAutoSecure(ssid, wifiInfoProvider.getCurrentTypeInfo().getSubType());
      secondaryActions.add(Action.ADD_DO_NOT_WARN);
      secondaryActions.add(Action.REMOVE_FROM_AUTO_SECURE);

      // Licensed users on a network already set to auto-secure get no prompt; unlicensed users can
      // be prompted either way.
      if(!licenseActive || !isSsidPocketed ) {
        if(shouldNotifyForTrigger(trigger) 
            && !licenseEvents.isRunning()) {
          boolean shouldNotify = false;
          // Licensed users get add-to-auto-secure and VPN actions; unlicensed users are offered
          // the activity only with a recurring license; otherwise nothing is posted although the
          // secondary actions were filled.
          if(licenseActive) {
            primaryActions.add(Action.ADD_TO_AUTO_SECURE);
            primaryActions.add(Action.LAUNCH_VPN);
            shouldNotify = true;
          } else if(hasRecurringLicense) {
            primaryActions.add(Action.LAUNCH_SECURE_WIFI_ACTIVITY);
            shouldNotify = true;
            // The timestamp is written before the notification is posted, whether or not posting
            // succeeds.
            moboSharedPrefs.setLongIfChanged(SettingKey.LAST_UNLICENSED_PROMPT_MILLS, System.currentTimeMillis());
          }
          if(shouldNotify) {
            LOG.warn("Notify for secure");
            // Unlike the alert path, no launch intent is passed here (null).
            ValroVoHeadsUpNotificationBroadcastReceiver.showHeadsUpNotification(getApplicationContext(), primaryActions, secondaryActions,
                this.wifiSecurityChecker, subtype, !isUnsecure, this.headsUpHelper, unlicensedPromptPolicy.createValroVoReceiver(), notificationPoster,
                this.clientContext, valroVoHelper, null);
          }
        }
      }
    }
  }

  /**
   * Enables secure wi-fi when the license is active.
   */
  public void updateServiceState(boolean licenseActive) {
    // Does nothing when the license is inactive; when active, the start is skipped if the
    // shutdown-frequency limit in the global config is exceeded.
    if(licenseActive) {      
      if (ShutdownTimes.isExceedMaxShutdownFrequency(moboSharedPrefs, MoboConfigInstance.get().getGlobal())) {
        LOG.warn("SWIS exceedMaxRestartFrequency !start");
        return;
      }
      LOG.warn("License active, enabling secure wi-fi");
      this.clientContext.startCacheService();
      ServiceManager.enableOnLicenseChange(moboSharedPrefs, getApplicationContext(), licenseEvents);
    }
  }

  public final boolean showUnsecuredWifiAlert(final ServiceEvent trigger, List<License> licenses,
                                           final String ssid, ArrayList<Action> primaryActions, ArrayList<Action> secondaryActions,
                                           final String subtype, boolean isSecure) {
    
    // Returns true only when it actually started the activity or posted the notification, so the
    // caller knows whether to record the prompt time.
    final boolean shouldNotifyForTrigger = this.shouldNotifyForTrigger(trigger);
    boolean notificationShown = false;
    // Beyond the trigger, the alert needs: not shown before for a known ssid (an empty ssid always
    // qualifies), WIFI_PRIVACY on, the secure feature active, an unsecured network and protection
    // not running.
    if(shouldNotifyForTrigger) {
      // If the ssid is empty, we cannot check if the user has "dismissed" the alert for the ssid above.  
      if((!moboSharedPrefs.getBooleanValue(SettingKey.SECURITY_DIALOG_SHOWN) || ssid.isEmpty())
          && (moboSharedPrefs.getBooleanValue(SettingKey.WIFI_PRIVACY))
          && licenseManager.isSecureActive()
          && !isSecure
          && !licenseEvents.isRunning()) {
        
        LOG.warn("Show unsecured alert: ssid={} subtype={} trigger={}", ssid, subtype, trigger);
        headsUpHelper.onUnableToValidate("ValroVoIntentService", "01 - Unsecured WiFi prompt", null, -1L);

        // The shown flag is only set with a real ssid, so an empty-ssid alert can repeat, limited
        // by the caller's daily throttle.
        if(!ssid.isEmpty()) {
          moboSharedPrefs.setBooleanValue(SettingKey.SECURITY_DIALOG_SHOWN, true);
        }
        
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        final Intent showIntent = new Intent(this, getUnsecuredActivity())
          .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        
        if(purchasedProducts != null) {
          // The set and list are copied into ArrayLists to be stored as extras.
          showIntent.putExtra(MmcCommunications.productTableName, new ArrayList<>(purchasedProducts));
        }
        if(licenses != null) {
          showIntent.putExtra(MmcCommunications.licenseTableName, new ArrayList<>(licenses));
        }
        showIntent.putExtra(MmcCommunications.ssidKey, ssid);

        // API 28 and earlier start the activity directly; newer releases post a heads-up carrying
        // showIntent instead.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
          LOG.warn("Starting activity for unsecured wifi");
          this.startActivity(showIntent);
        } else {
          primaryActions.add(Action.LAUNCH_SECURE_WIFI_ACTIVITY);

          // do not offer do not warn if we have no ssid (location and/or wifi are off), since we'll ask
          // again later with a longer interval if the problem isn't fixed
          if(!WifiUtils.hasLocationPermission(getApplicationContext(), moboSharedPrefs)) {
            // Clearing also drops any secondary actions the caller had already added.
            secondaryActions.clear();
          } else {
            secondaryActions.add(Action.ADD_DO_NOT_WARN);
          }
          
          ValroVoHeadsUpNotificationBroadcastReceiver.showHeadsUpNotification(getApplicationContext(), primaryActions, secondaryActions,
              this.wifiSecurityChecker, subtype, isSecure, this.headsUpHelper, unlicensedPromptPolicy.createValroVoReceiver(), notificationPoster,
              this.clientContext, valroVoHelper, showIntent);
        }
        LOG.warn("Show unsecured alert: didAlert");
        // Reached on both the activity and the notification path.
        notificationShown = true;
      }
    }    
    
    return notificationShown;
  }

  public final void checkReadPhoneState2(Context appContext, List<License> licenses) {
    // A zero or negative interval from the SWF UI config disables this prompt entirely.
    final int promptIntervalHours = MoboConfigInstance.get().getGlobal().getSwfUiConfig().getPromptReadPhoneStateIntervalHours();

    // if promptIntervalHours is not even set, dont show
    if (promptIntervalHours <= 0) {
      LOG.debug("Secure: checkReadPhoneState() YML not configured to show");
      return;
    }

    if(licenses == null || licenses.isEmpty()){
      // Should never get here
      Asserts.check(false, "Should only be called with non-empty list of licenses");
      return;
    }

    // Nothing happens once the phone permission is granted.
    boolean needsReadPhoneState = ContextCompat.checkSelfPermission(appContext, DeviceIdProvider.PHONE_PERMISSION) != PackageManager.PERMISSION_GRANTED;

    LOG.warn("Secure: checkReadPhoneState() needsReadPhoneStatePermission={}", needsReadPhoneState);
    if(needsReadPhoneState){
      // Prompting requires at least one license with a verified expiration and no cancelled
      // license in the list.
      boolean hasCancelledLicense = false;
      boolean hasLicenseWithExpiration = false;
      for(License l : licenses){
        if(l.hasVerifiedExpiration()){
          hasLicenseWithExpiration = true;
        }
        if(l.isCancelled()){
          hasCancelledLicense = true;
        }
      }


      LOG.warn("Secure: checkReadPhoneState() hasCancelled={}, hasLicenseExpiration={}", hasCancelledLicense, hasLicenseWithExpiration);
      if(hasLicenseWithExpiration && !hasCancelledLicense){
        long lastDisplayTime = moboSharedPrefs.getLongValue(SettingKey.READ_PHONE_STATE_LAST_PROMPT_AT_MILLIS);
        long currentTime = System.currentTimeMillis();

        // Integer division truncates: last prompt at 10:00, now 15:59 gives 5 hours, so an
        // interval of 6 does not prompt yet.
        long hoursSinceLastPrompt = (currentTime - lastDisplayTime) / TimeUnit.HOURS.toMillis(1);
        boolean shouldCheckRPS = hoursSinceLastPrompt >= promptIntervalHours;
        LOG.warn("Secure: checkReadPhoneState() hoursSinceLastPrompt={}, promptReadPhoneStateIntervalHours={}, canPrompt={}", hoursSinceLastPrompt, promptIntervalHours, shouldCheckRPS);

        if(shouldCheckRPS){
          // The prompt time is stored before the notification is built.
          moboSharedPrefs.setLongIfChanged(SettingKey.READ_PHONE_STATE_LAST_PROMPT_AT_MILLIS, System.currentTimeMillis());

          showReadPhoneStateNotification();
        }
      }
    }
  }

  public final void showReadPhoneStateNotification() {
    NotificationManagerCompat manager = NotificationManagerCompat.from(appContext);
    // A fixed id means a new notification replaces an earlier one still showing.
    int notificationId = 2232;
    int smallIconRes = DrawableIds.ic_notification_swf;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
      smallIconRes = DrawableIds.ic_launcher;
    }
    GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
    // This inner broadcast intent, limited to this package, travels as an extra of the activity
    // intent below and carries the read-phone-state action.
    Intent intent = new Intent();

    intent.setAction("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION");
    ArrayList<Action> actions = new ArrayList<>();
    actions.add(Action.LAUNCH_SECURE_WIFI_ACTIVITY_FOR_READ_PHONE_STATE);
    intent.putExtra("heads_up_notification_intent_extra_action", actions);
    intent.setPackage(appContext.getPackageName());

    int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    Intent i =  new Intent(appContext, NotificationHandlerActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NEW_TASK);
    i.putExtra("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION", intent);
    // Request code 5 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces its
    // extras.
    PendingIntent pintent = PendingIntents.getActivityIntent(appContext, 5, i, pendingFlags);
    NotificationCompat.Builder builder = UiHelper.createNotificationBuilder(appContext);

    builder.setContentTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.permissionReadPhoneNotifTitle.name()));
    builder.setContentText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.permissionReadPhoneNotifBody.name()));
    builder.setContentIntent(pintent);
    builder.setSmallIcon(smallIconRes);
    builder.setAutoCancel(true);
    // 2 is NotificationCompat.PRIORITY_MAX, used for heads-up display on older releases.
    builder.setPriority(2);
    builder.setVibrate(new long[0]);
    builder.setDefaults(Notification.PRIORITY_HIGH);

    // The expanded view repeats the body so long text is not cut off.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
      bigTextStyle.bigText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.permissionReadPhoneNotifBody.name()));
      builder.setStyle(bigTextStyle);
    }

    //check app is in night mode or day mode
    int nightModeFlags = appContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    // The brand color is applied only outside night mode on Lollipop or later; Color.parseColor
    // throws IllegalArgumentException for an unparseable hex value.
    if(nightModeFlags != Configuration.UI_MODE_NIGHT_YES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      int color = Color.parseColor(globalConfig.getBrandingConfig().getNotificationIconColorHex());
      builder.setColor(color);
    }

    LOG.warn("Secure: Launching read phone state permission heads up");
    manager.notify(notificationId, builder.build());
  }

  public boolean shouldNotifyForTrigger(final ServiceEvent trigger) {
    boolean notify = MoboConfigInstance.get().getGlobal().getNotifications().isShouldNotifyPurchaseOnConnectionChange();
    LOG.debug("shouldNotifyForTrigger trigger={}, isShouldNotifyPurchaseOnConnectionChange={}", trigger, notify);
    // Both the config flag and one of the two triggers, CONNECTION_CHANGE or
    // CAPTIVE_PORTAL_LOGGED_IN, are required.
    return notify
        && (trigger == ServiceEvent.CONNECTION_CHANGE || trigger == ServiceEvent.CAPTIVE_PORTAL_LOGGED_IN);
  }
}
