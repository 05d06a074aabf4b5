/*
 * Android side of the StatusFormatter callbacks: it posts and cancels status-bar notifications,
 * shows dialogs and toasts, and manages two developer overlay windows. The notification methods
 * resolve host placeholders, pick an icon and a flag set, then call postNotification, which checks
 * the disable setting and hands showNotification to runOnMainThread. Both overlays are built in
 * the constructor; fragment setters change their text and refreshOverlay redraws them on the
 * main-looper handler. Overlays are added to the window only on non-SDK builds, after the
 * permission checks. Network template variables are merged into the inherited placeholder map.
 */
package app.foreground;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.FeatureSubStatus;
import com.velledex.cacheengine.manager.DevModeOverlay;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;
import android.text.TextUtils;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import app.vpn.control.StatusFormatter;
import app.vpn.control.VpnBase;
import app.inject.AppBootstrap;
import app.inject.FeatureManager;
import app.billing.product.DeviceInfo;
import app.status.PromptDialog;
import app.activation.MessageTemplates;
import app.cache.file.ConnectionMonitor;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;

public class UiHelper extends StatusFormatter {

  /**
   * Channel id that createNotificationBuilder passes as channelId, and so the channel every
   * showNotification call posts to.
   */
  public static final String NOTIFICATION_ATTENTION_CHANNEL_ID = "2232";
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(UiHelper.class.getSimpleName());
  /**
   * Shared by all notifyWithDefault calls; 0 means unset, in which case the caller's icon is used.
   */
  public static Integer defaultNotificationIconId = 0;

  public WindowManager windowManager;

  @Inject
  public DeviceInfo clientContext;

  /**
   * Holds the bandwidth text in fragment 0; bottomLeftOverlay holds the per-component developer
   * fragments.
   */
  public DevModeOverlay bottomRightOverlay;
  public DevModeOverlay bottomLeftOverlay;
  public final Context context;
  /**
   * Bound to the context's main looper; postToOverlay and refreshOverlay post through it so
   * overlay views are touched on the UI thread.
   */
  public final Handler handler;

  @Inject
  public UiHelper(Context context, SettingsStore2 settings) {
    super(settings);
    this.context = context;
    handler = new Handler(context.getMainLooper());

    // windowManager stays null on SDK builds; showBandwidthOverlayIfEnabled and
    // showDeveloperOverlayIfEnabled check isSdk before touching the overlays.
    if (!Platform.isSdk()) {
      windowManager = (WindowManager) context.getApplicationContext()
          .getSystemService(Context.WINDOW_SERVICE);
    }

    // Sets the default app name for localized strings from the app label as soon as the helper is
    // built.
    LocalizedTextConfig.setAppNameDefault(getAppName(context));

    // The bottom-left overlay gets one text fragment slot per managed VPN component; setDeveloperOverlayFragment
    // writes those slots by index.
    bottomLeftOverlay = new DevModeOverlay(context, 0, 0, Gravity.BOTTOM | Gravity.LEFT,
        VpnBase.ManagedComponent.values().length);
    bottomRightOverlay = new DevModeOverlay(context, 0, 0, Gravity.BOTTOM | Gravity.RIGHT);
  }

  /**
   * Starts from the shared placeholders and then adds five network keys, so these override any
   * same-named entries from buildPlaceholders. Example: if the active type is ConnectionType.WIFI,
   * %%CONNTYPE%% becomes WIFI, while %%ALT_CONNTYPE%% holds the label VpnBase gives for that type.
   */
  public static Map<String, String> buildTemplateVariables(Context context,
                                                           SettingsStore2 settings, DeviceInfo clientContext, FeatureManager vpnManager, ConnectionMonitor dnsController) {
    ConnectionType connectionType = NetworkHelper.getActiveConnectionType(context);
    String connectionLabel = VpnBase.getConnectionLabel(connectionType);

    Map<String, String> variables = MessageTemplates.buildPlaceholders(settings, clientContext, vpnManager, dnsController);

    variables.put("%%CONNNAME%%",
        AppBootstrap.getNetworkName(context));
    variables.put("%%CONNTYPE%%", connectionType.name());

    variables.put("%%CARRIER%%", NetworkHelper.getCarrierName(context));
    variables.put("%%SSID%%", NetworkHelper.getWifiDisplayName(context));
    variables.put("%%ALT_CONNTYPE%%", connectionLabel);
    return variables;
  }

  /**
   * Placeholders are resolved before HTML parsing, so substituted values can themselves carry
   * markup.
   */
  public static Spanned formatHtml(String text, VpnBase vpn) {
    return Html.fromHtml(vpn.resolveHost(text));
  }

  /**
   * Returns early when the id is not among the active notifications; below API 23
   * isNotificationActive always reports false, so on those versions this never cancels anything.
   */
  public static void cancelNotification(final Context context, final int notificationId) {
    if (!isNotificationActive(context, notificationId)) {
      return;
    }

    runOnMainThread(() -> {
      NotificationManager notificationManager = (NotificationManager) context
          .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.cancel(notificationId);
      } else {
        logger.error("Unable to clear id {}", notificationId);
      }
    });
  }

  public static String getAppName(Context context) {
    return MessageTemplates.getAppName(AppBootstrap.getAppLabel(context));
  }

  /**
   * Looks the name up as a drawable in this app's package; an empty name and an unknown name both
   * give 0, which callers treat as no icon.
   */
  public static int getDrawableResId(Context context, String iconResourceName) {
    if (StringUtils.isEmptyString(iconResourceName)) {
      return 0;
    }
    return context.getResources()
        .getIdentifier(iconResourceName, "drawable", context.getPackageName());
  }

  /**
   * Null when the package has no launch activity; otherwise the flags clear any existing task so
   * the launcher activity starts fresh.
   */
  public static Intent getLauncherIntent(Context context) {
    PackageManager packageManager = context.getPackageManager();
    String packageName = context.getPackageName();
    Intent intent = packageManager.getLaunchIntentForPackage(packageName);

    if (intent != null) {
      intent.setPackage(packageName);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    return intent;
  }

  /**
   * Scans every active notification of this app rather than stopping at the first match; below API
   * 23 the list is not read, so the result stays false.
   */
  public static boolean isNotificationActive(Context context, int id) {
    boolean active = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      NotificationManager notificationManager = (NotificationManager) context
          .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

        if (activeNotifications != null) {
          for (StatusBarNotification statusBarNotification : activeNotifications) {
            if (statusBarNotification.getId() == id) {
              active = true;
            }
          }
        }
      }
    }

    return active;
  }

  /**
   * Target for postToOverlay, which always passes null as the Void argument; it must run on the
   * handler's thread.
   */
  private void showBottomRightOverlay(Void arg0) {
    bottomRightOverlay.addToWindow(windowManager);
  }

  private void showBottomLeftOverlay(Void arg0) {
    bottomLeftOverlay.addToWindow(windowManager);
  }

  public static Logger getLogger() {
    return logger;
  }

  public static Context getContext(UiHelper uiHelper) {
    return uiHelper.context;
  }

  public static SettingsStore2 getSettings(UiHelper uiHelper) {
    return uiHelper.settings;
  }

  /**
   * Every builder from here targets channel NOTIFICATION_ATTENTION_CHANNEL_ID with high
   * importance.
   */
  public static NotificationCompat.Builder createNotificationBuilder(Context context) {
    return createChannelBuilder(context,
        "Notifications",
        "Notifications",
        NotificationManager.IMPORTANCE_HIGH,
        NOTIFICATION_ATTENTION_CHANNEL_ID,
        Notification.PRIORITY_HIGH);
  }

  public static NotificationCompat.Builder createChannelBuilder(Context context, String channelName,
                                             String channelDesc, int importance, String channelId, int lockScreenVisibility) {
    // Channel creation is requested on each call, before the builder is made, so the channel id is
    // registered by the time a notification is posted.
    NotificationChannels.createNotificationChannel(context, channelName, channelDesc, importance, channelId, lockScreenVisibility);

    return new NotificationCompat.Builder(context, channelId);
  }

  // Work requested from the main thread is handed to the task scheduler; other threads run it inline.
  public static void runOnMainThread(Runnable runnable) {

    if (Looper.myLooper() == Looper.getMainLooper()) {
      TaskScheduler.INSTANCE.execute(runnable);
    } else {
      runnable.run();
    }
  }

  public static void setDefaultNotificationIconId(int newIconId) {
    defaultNotificationIconId = newIconId;
  }

  /**
   * Resolves the button label from resources and delegates; with finish true, the activity closes
   * after the user taps OK.
   */
  public static void showAlertDialog(final Activity activity, String title, String message,
                                     int buttonStringId, final boolean finish) {
    String okText = activity.getString(buttonStringId);
    showAlertDialogWithExit(activity, title, message, okText, finish);
  }

  public static void showAlertDialogWithExit(final Activity activity, String title,
                                             String message, String okText, final boolean finish) {
    // The null cancel text leaves out the negative button, so the dialog has only the OK button.
    createDialog(activity, title, message, okText, null,
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            if (finish) {
              activity.finish();
            }
          }
        });
  }

  /**
   * Both keys are passed through resolveHost before the dialog is built.
   */
  public static Dialog createDialogFromKeys(Activity activity, VpnBase vpn, String titleKey,
                                            String messageKey, String okText, String cancelText,
                                            DialogInterface.OnClickListener listener) {
    return createDialog(activity, vpn.resolveHost(titleKey), vpn.resolveHost(messageKey),
        okText, cancelText, listener);
  }

  public static Dialog createDialog(Activity activity, String title, String message,
                                    String okText, String cancelText, DialogInterface.OnClickListener listener) {

    // When the activity is finishing, nothing is built and null is returned, so callers must
    // handle a null dialog.
    if (!activity.isFinishing()) {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
          activity);
      dialogBuilder.setTitle(title);
      dialogBuilder.setIcon(android.R.drawable.stat_notify_error);

      if (message != null) {
        dialogBuilder.setMessage(Html.fromHtml(message));
      }

      // The dialog is not cancelable, so it closes only through a button listener.
      dialogBuilder.setCancelable(false);
      dialogBuilder.setPositiveButton(okText, listener);
      if (cancelText != null) {
        // Both buttons share one listener, which must use its which argument to tell them apart.
        dialogBuilder.setNegativeButton(cancelText, listener);
      }
      Dialog dialog = dialogBuilder.create();
      // After showing, the message view gets a link movement method so links produced by
      // Html.fromHtml can be tapped.
      dialog.show();

      ((TextView) dialog.findViewById(android.R.id.message))
          .setMovementMethod(LinkMovementMethod.getInstance());
      return dialog;
    }
    return null;
  }

  /**
   * A non-zero defaultNotificationIconId always wins over iconId. Posts with no settings, so
   * DISABLE_NOTIFICATIONS is not checked.
   */
  public static void notifyWithDefault(Context context, int notificationId, String title,
                                       String text, int flags, boolean flash, Integer iconId) {
    // Asserts that this path is used only in debug builds or with debug logging on.
    Asserts.assertCondition(Asserts.isDebug() || logger.isDebugEnabled());
    // Example: defaultNotificationIconId 0 and iconId 7 gives 7; defaultNotificationIconId 5 gives 5
    // whatever iconId is.
    Integer resolvedIconId = defaultNotificationIconId == 0 ? iconId : defaultNotificationIconId;

    if (resolvedIconId != null && resolvedIconId != 0) {
      postNotification(context, null, notificationId, title, text, resolvedIconId, flags,
          flash, null);
    } else {
      // Reached when neither the default icon nor iconId is set (null or 0).
      Asserts.assertCondition(false);
    }
  }

  /**
   * With null settings the disable setting is skipped and the notification always goes
   * out.
   */
  public static void postNotification(Context context, SettingsStore2 settings,
                                      int notificationId, String title, String text, int iconId, int flags, boolean flash,
                                      PendingIntent notificationIntent) {

    if (settings == null || !settings.getBooleanValue(SettingKey.DISABLE_NOTIFICATIONS)) {

      // Display goes through runOnMainThread: from the main thread it runs later on the task
      // scheduler, and from other threads it runs before this method returns.
      runOnMainThread(() ->
          showNotification(context, notificationId, title, text, iconId, flags, flash,
              notificationIntent));

    } else {
      logger.debug("Notifications Disabled");
    }
  }

  public static void showNotification(Context context, int notificationId, String title,
                                      String text, int iconId, int flags, boolean flash, PendingIntent notificationIntent) {
    logger.debug("showNotification: {} {}", title, text);
    // With no intent given, tapping opens the launcher activity, through a PendingIntent built
    // with request code 0 and flags 0.
    if (notificationIntent == null) {
      Intent intent = getLauncherIntent(context);
      if (intent == null) {
        Asserts.assertWithMessage(false, "Launcher activity intent is null");
      }
      notificationIntent = PendingIntents.getActivityIntent(context, 0, intent, 0);
    }

    NotificationCompat.Builder builder = createNotificationBuilder(context);
    builder.setContentTitle(title);
    builder.setPriority(Notification.PRIORITY_HIGH);
    builder.setContentIntent(notificationIntent);
    // Only FLAG_NO_CLEAR maps to a builder setting (ongoing); all the raw flags are ORed into the
    // built notification further down.
    if ((flags & Notification.FLAG_NO_CLEAR) > 0) {
      builder.setOngoing(true);
    }
    // An iconId of 0 leaves the small icon unset.
    if (iconId != 0) {
      builder.setSmallIcon(iconId);
    }
    if (text != null && text.length() > 0) {
      builder.setContentText(text);
      // Text over 40 characters gets BigTextStyle so it can expand; for example, a 41-character
      // message expands and a 40-character one does not.
      if (text.length() > 40) {
        builder.setStyle(new NotificationCompat.BigTextStyle());
      }
    }
    // flash only adds the default notification sound; nothing here flashes a light.
    if (flash) {
      builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
    }

    Notification notification;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      BrandingConfig brandingConfig =
          MoboConfigInstance.get().getGlobal().getBrandingConfig();

      String colorHex = brandingConfig.getNotificationIconColorHex();
      // The brand color is applied only outside night mode and only from API 21.
      if (((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
          != Configuration.UI_MODE_NIGHT_YES)
          && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
        builder.setColor(Color.parseColor(colorHex));
      }
      notification = builder.build();
    } else {
      notification = builder.getNotification();
    }
    // ORing here lets flags that the builder never sets take effect; for example, FLAG_AUTO_CANCEL
    // from showVpnDisabledNotification still removes the notification on tap.
    notification.flags |= flags;
    NotificationManager notificationManager = (NotificationManager) context
        .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.notify(notificationId, notification);
    } else {
      logger.error("Unable to notify id {}: {} / {}", notificationId, title, text);
    }
  }

  /**
   * A new main-looper handler is created on each call, so this works from any thread without an
   * instance.
   */
  public static void showToast(final Context context, final CharSequence text, final int length) {
    Handler handler = new Handler(context.getMainLooper());
    showToastOnHandler(handler, context, text, length);
  }

  public static void showToastOnHandler(final Handler handler, final Context context,
                                        final CharSequence text, final int length) {
    // On the main thread the toast shows at once; elsewhere it is posted to the handler. In both
    // cases a failure from Toast is logged, not thrown.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      try {
        Toast.makeText(context, text, length).show();
      } catch (Exception e) {
        logger.error("Unable to show toast: " + text, e);
      }
    } else {
      Runnable mToastRunnable = new Runnable() {
        @Override
        public void run() {
          try {
            Toast.makeText(context, text, length).show();
          } catch (Exception e) {
            logger.error("Unable to show toast: " + text, e);
          }
        }
      };

      handler.post(mToastRunnable);
    }
  }

  /**
   * Throws IllegalArgumentException unless arg is an Activity. OK opens the app's store listing
   * through a market URL pinned to the store package; cancel only logs.
   */
  @Override
  public void showUpgradeDialog(Object arg, String header, String message, String okText,
                            String cancelButton) {

    if (!(arg instanceof Activity)) {
      throw new IllegalArgumentException("Expected Activity");
    }

    final Activity activity = (Activity) arg;

    SimpleCallbackAPI<Void> okClick = new SimpleCallbackAPI<Void>() {
      @Override
      public void callback(Void obj) {
        String playStoreUrl = "market://details?id=" + activity.getPackageName();
        getLogger().warn("Upgrade alert dialog: upgrade");
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.setData(Uri.parse(playStoreUrl));
        viewIntent.setPackage("com.android.vending");
        activity.startActivity(viewIntent);
      }
    };

    SimpleCallbackAPI<Void> cancelClick = new SimpleCallbackAPI<Void>() {
      @Override
      public void callback(Void obj) {
        getLogger().warn("Upgrade alert dialog: cancel");
      }
    };

    LoadingDialog messageWindow = new LoadingDialog(activity);
    // Arguments follow PromptDialog's constructor order: cancel label before OK label, then the OK
    // callback, then the cancel callback.
    messageWindow.showPrompt(new PromptDialog(header, message,
        cancelButton, okText, okClick, cancelClick));
  }

  /**
   * Runs the callback on the main-looper handler. A RuntimeException is logged and, only with
   * developer mode unlocked, also shown as a short toast instead of propagating.
   */
  public final void postToOverlay(final SimpleCallbackAPI<Void> callback) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          callback.callback(null);
        } catch (RuntimeException e) {
          getLogger().error("Unable initialize overlay", e);
          if (getSettings(UiHelper.this).isDeveloperModeUnlocked()) {
            showToast("Unable to initialize overlay: " + e.getMessage(), Toast.LENGTH_SHORT);
          }
        }
      }
    });
  }

  /**
   * Posts a redraw that sets the overlay's text to its joined fragments; a null overlay does
   * nothing.
   */
  public final void refreshOverlay(final DevModeOverlay input) {
    if (input != null && handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          input.setText(input.joinFragments());
        }
      });
    }
  }

  /**
   * The network variables are added after the inherited ones, so on a key clash the values from
   * buildTemplateVariables win.
   */
  @Override
  public Map<String, String> getPlaceholderMap() {
    Map<String, String> placeholderMap = super.getPlaceholderMap();
    placeholderMap
        .putAll(buildTemplateVariables(context, settings, clientContext, vpnManager, statusSource));

    return placeholderMap;
  }

  /**
   * Only CAPTIVE_PORTAL is gated, on Wi-Fi being connected or connecting; every other sub-status
   * reports enabled.
   */
  @Override
  public boolean isFeatureEnabled(FeatureSubStatus featureSubStatus) {
    if (featureSubStatus == FeatureSubStatus.CAPTIVE_PORTAL) {
      return NetworkHelper.isNetworkConnectingOrConnected(context, ConnectionType.WIFI);
    } else {
      return true;
    }
  }

  @Override
  public void cancelNotification(int id) {
    cancelNotification(context, id);
  }

  @Override
  public String getAppName() {
    return getAppName(context);
  }

  /**
   * Returns null when the package lookup fails; the exception is only printed.
   */
  @Override
  public String getVersion() {
    String version = null;
    try {
      PackageInfo pInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      version = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * Passes windowManager as is; on SDK builds it is null, and the handling of that is left to
   * DevModeOverlay.
   */
  @Override
  public void hideBandwidthOverlay() {
    bottomRightOverlay.removeFromWindow(windowManager);
  }

  @Override
  public void hideDeveloperOverlay() {
    bottomLeftOverlay.removeFromWindow(windowManager);
  }

  /**
   * bottomLeftOverlay is assigned in the constructor, so this is true unless the field is later
   * set to null.
   */
  @Override
  public boolean hasDeveloperOverlay() {
    return bottomLeftOverlay != null;
  }

  @Override
  public void requestOverlayPermission(Object arg) {
    if (!(arg instanceof Activity)) {
      throw new IllegalArgumentException("Expected Activity");
    }
    final Activity activity = (Activity) arg;

    logger.warn("Requesting overlay: {}", activity.getClass().getSimpleName());
    // Does nothing unless developer mode is unlocked. From API 23, if overlays are not allowed, asks
    // the user and opens the permission screen.
    if (!settings.isDeveloperModeUnlocked()) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
      AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
      alertDialog.setTitle("Alert");
      alertDialog.setMessage("Enable window overlays?");
      alertDialog
          .setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                  Uri.parse("package:" + getContext(UiHelper.this).getPackageName()));
              // The user's choice comes back to the activity's onActivityResult with request code
              // 456.
              activity.startActivityForResult(intent, 456);
            }
          });
      alertDialog.show();
    }
  }

  /**
   * The text always goes into fragment 0. A redraw is posted only while the overlay is shown;
   * otherwise the text is just stored.
   */
  @Override
  public void setBandwidthOverlayText(String text) {
    if (bottomRightOverlay != null) {
      bottomRightOverlay.setFragment(0, text);
      if (bottomRightOverlay.isShown()) {
        refreshOverlay(bottomRightOverlay);
      }
    }
  }

  /**
   * Same store-then-redraw-if-shown pattern as setBandwidthOverlayText, with slot choosing one of
   * the fragment slots sized in the constructor.
   */
  @Override
  public void setDeveloperOverlayFragment(int slot, String text) {
    if (bottomLeftOverlay != null) {
      bottomLeftOverlay.setFragment(slot, text);
      if (bottomLeftOverlay.isShown()) {
        refreshOverlay(bottomLeftOverlay);
      }
    }
  }

  @Override
  public void showBandwidthOverlayIfEnabled() {
    // Requires the setting on, the overlay not yet shown, API 23 or later, overlay permission
    // granted and a non-SDK build; the window add is then posted to the handler.
    if (getSettings(this).getBooleanValue(SettingKey.SHOW_BANDWIDTH_OVERLAY) && !bottomRightOverlay.isShown()
        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(context)
        && !Platform.isSdk()) {
      Asserts
          .assertWithMessage(windowManager != null, "windowManager is null for non-SDK app");
      postToOverlay(ignored -> showBottomRightOverlay(ignored));
    }

  }

  @Override
  public void showDeveloperOverlayIfEnabled() {
    Asserts.assertWithMessage(vpnManager != null, "FeatureManager must be set");
    // Same gates as showBandwidthOverlayIfEnabled, plus developer mode unlocked and bond or block enabled.
    if (getSettings(this).getBooleanValue(SettingKey.DEVOPTION_OVERLAY_ENABLED)
        && !bottomLeftOverlay.isShown() && settings.isDeveloperModeUnlocked()
        && (FeatureManager.isBondEnabled(settings) || FeatureManager.isBlockEnabled(settings))
        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(context)
        && !Platform.isSdk()) {
      Asserts.assertWithMessage(windowManager != null, "windowManager is null for non-SDK app");
      postToOverlay(ignored -> showBottomLeftOverlay(ignored));
    }
  }

  /**
   * Only id 11 is accepted; any other id throws IllegalStateException before the text is looked
   * up, though the icon has already been read.
   */
  @Override
  public void showVpnDisabledNotification(int notificationId) {
    String message;
    String title;
    PendingIntent pendingIntent = null;
    int iconId = clientContext.getNotificationIconRes();

    if (notificationId != 11) {
      throw new IllegalStateException("Unsupported notification ID: " + notificationId);
    }
    title = LocalizedTextConfig
        .get(LocalizedTextConfig.CustomizableStrings.notificationVpnDisabledTitle.name());
    title = resolveHost(title);

    message = LocalizedTextConfig
        .get(LocalizedTextConfig.CustomizableStrings.notificationVpnReenableText.name());
    message = resolveHost(message);

    // Tapping sends a broadcast action rather than opening an activity.
    pendingIntent = PendingIntents.broadcastAction(context,
        "com.velledex.cacheengine.START_DISABLED_MELVINOR_NOTIFICATION");
    // Settings are passed, so DISABLE_NOTIFICATIONS can suppress this one; auto-cancel removes it
    // on tap and flash true plays the default sound.
    postNotification(context, settings, notificationId, title, message, iconId, Notification.FLAG_AUTO_CANCEL,
        true, pendingIntent);
  }

  /**
   * An iconId of 0 falls back to the client's notification icon; the intent is left null, so
   * tapping opens the launcher.
   */
  @Override
  public void postNotificationWithIcon(int notificationId, String title, String message, int iconId, int flags,
                              boolean flash) {
    if (iconId == 0) {
      iconId = clientContext.getNotificationIconRes();
    }
    postNotification(context, settings, notificationId, title, message, iconId, flags, flash, null);
  }

  /**
   * The flash argument only picks flags; postNotification is always called with flash false, so no
   * sound plays.
   */
  @Override
  public void postFormattedNotification(int notificationId, String title, String message, boolean flash,
                             boolean isOngoing) {
    int iconId = clientContext.getNotificationIconRes();

    title = resolveHost(title);
    message = resolveHost(message);

    // Example: flash false and isOngoing false give FLAG_NO_CLEAR (an ongoing notification); flash
    // true and isOngoing true give only FLAG_AUTO_CANCEL.
    int flags = (flash ? 0 : Notification.FLAG_NO_CLEAR)
        | (isOngoing ? Notification.FLAG_AUTO_CANCEL : 0);
    postNotification(context, settings, notificationId, title, message, iconId, flags, false, null);
  }

  @Override
  public void postNotificationWithIconName(int notificationId, String title, String message, boolean flash,
                           boolean isOngoing, String iconResourceName) {
    title = resolveHost(title);
    message = resolveHost(message);

    // An empty or unknown name gives 0, which is logged and replaced by the client's icon.
    int iconId = getDrawableResId(context, iconResourceName);
    if (iconId == 0) {
      logger.error("Unknown iconResourceName=" + iconResourceName);
      iconId = clientContext.getNotificationIconRes();
    }

    int flags = (flash ? 0 : Notification.FLAG_NO_CLEAR)
        | (isOngoing ? Notification.FLAG_AUTO_CANCEL : 0);
    postNotification(context, settings, notificationId, title, message, iconId, flags, false, null);
  }

  @Override
  public void postNotificationWithLink(int notificationId, String title, String message, boolean isOngoing,
                                boolean flash, boolean replaceNotification, String redirectLinkOrPlayStore) {
    PendingIntent pendingIntent = null;
    // A non-empty link becomes an activity PendingIntent that views it, and a link equal to the
    // configured app-store link is pinned to the store package. An empty link leaves the intent
    // null, so showNotification falls back to the launcher.
    if (!TextUtils.isEmpty(redirectLinkOrPlayStore)) {
      Intent viewIntent = new Intent("android.intent.action.VIEW",
          Uri.parse(redirectLinkOrPlayStore));
      if (redirectLinkOrPlayStore
          .equals(MoboConfigInstance.get().getGlobal().getExternalLinks().getAppStore())) {
        viewIntent.setPackage("com.android.vending");
      }
      pendingIntent = PendingIntents.getActivityIntent(context, 0, viewIntent, 0);
    }

    // With replaceNotification true, an active notification with the same id is left alone and
    // nothing is posted; because this relies on isNotificationActive, nothing is skipped below API
    // 23.
    if (replaceNotification && isNotificationActive(context, notificationId)) {
      logger.info("Skipping already present notification {}: {}", notificationId, title);
      return;
    }
    int iconId = clientContext.getNotificationIconRes();

    title = resolveHost(title);
    message = resolveHost(message);
    // Here isOngoing and flash are the other way round from postFormattedNotification: isOngoing false gives
    // FLAG_NO_CLEAR, flash true gives FLAG_AUTO_CANCEL.
    int flags = (isOngoing ? 0 : Notification.FLAG_NO_CLEAR)
        | (flash ? Notification.FLAG_AUTO_CANCEL : 0);

    postNotification(context, settings, notificationId, title, message, iconId, flags, false,
        pendingIntent);
  }

  @Override
  public void showToast(CharSequence message, int duration) {
    showToast(context, message, duration);
  }
}
