/*
 * Posts the secure-wifi heads-up notification (id 2231) and removes it again when the device
 * leaves wifi. showHeadsUpNotification builds three action intents (add security, skip, dismiss),
 * wraps each inside an intent that starts NotificationHandlerActivity, posts the notification and
 * then registers a receiver for connectivity changes. onReceive handles those connectivity
 * broadcasts: it refreshes the connection state and, when the type is no longer WIFI, calls
 * cancelValroVoNotification, which unregisters the receiver, cancels 2231 and stops the wifi
 * session listener. Static state shared by every call suppresses repeat prompts for the same
 * network while 2231 is still showing.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.manager.WifiSessionListenerIntentService;
import com.velledex.cacheengine.wifisecurity.BaseValroVoHeadsUpNotificationBroadcastReceiver;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.foreground.UiHelper;
import app.settings.ConnectionTypeInfo;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.ProtectionService;
import app.vpn.control.ServiceFactory;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.VpnBase;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.AppBootstrap;
import app.resources.DrawableIds;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.product.DeviceInfo;
import app.api.AgentSettings;
import platform.compat.PendingIntents;

import java.util.ArrayList;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoHeadsUpNotificationBroadcastReceiver extends BaseValroVoHeadsUpNotificationBroadcastReceiver {
	public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoHeadsUpNotificationBroadcastReceiver.class.getSimpleName());
	/**
	 * Shared across all receiver instances in the process and updated only when a prompt is
	 * actually posted. It starts empty, so the first duplicate check cannot match a non-empty
	 * SSID.
	 */
	public static String lastPromptedSsid = "";
	public static boolean lastPromptedSecured = false;
	/**
	 * These injected fields are set by injectValroVoHeadsUp at the start of onReceive and stay
	 * null until then.
	 */
	@Inject
	public AgentSettings wifiSecurityStore;
	@Inject
	public SettingsStore2 appStateHelper;
	@Inject
	public ProtectionService connectivityTracker;
	@Inject
	public DeviceInfo sessionHelper;
	@Inject
	public LicenseEventListener analyticsTracker;
	@Inject
	public ServiceFactory notificationFactory;
	@Inject
    public AbstractConnectionManager wifiEventRegistrar;
	@Inject
	public ConnectionInfoManager connectionMonitor;
	@SuppressLint("MissingPermission")
	public static void cancelValroVoNotification(Context context, boolean forceUncheck,AgentSettings store,BroadcastReceiver headsupBR) {
		PendingIntents.unregisterReceiverSafely(context, headsupBR);
		// 2231 is the id of the secure wifi heads-up notification
		((NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2231);
		if(forceUncheck)
		store.resetIgnoreCount(store.getCurrentSsid());
		cancelSessionListener(context);
	}
	/**
	 * alist and blist belong to the caller and get one entry appended on each call that gets past
	 * the duplicate check. Reusing the same lists across calls therefore carries earlier entries
	 * into later intents.
	 */
	public static void showHeadsUpNotification(Context context,ArrayList<Action>alist,ArrayList<Action> blist,AgentSettings store,String ntype,boolean secured,LicenseEventListener analyticsTracker,BroadcastReceiver headsupBR,PrivacyToggle switchHelper,DeviceInfo sessionHelper,VpnBase connectivityTracker2,Intent cancelInt) {
		// current SSID
		String ssName = store.getCurrentSsid();
		// An empty SSID is replaced by the localized unknown-wifi label, so both the duplicate
		// check and the notification text use that label.
		if(ssName.isEmpty()) {
			ssName = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.unknownWifi.name());
		}
		
		// Example: the last prompt was for "Cafe" with secured=false and 2231 is still showing, so
		// a second call for "Cafe" with secured=false returns without counting or reposting. If
		// 2231 has been dismissed, or secured changes, the same network is prompted again.
		if(lastPromptedSsid.equals(ssName) && lastPromptedSecured == secured && UiHelper.isNotificationActive(context, 2231)) {
			logger.warn("Add security already prompted: ssid {}", ssName);
			return;
		}
		lastPromptedSsid = ssName;
		lastPromptedSecured = secured;
		logger.warn("Add security prompt: Current ssid {}", ssName);
		// The ignore count for this SSID and subtype is raised by 1 before the notification is
		// built.
		store.updateIgnoreCount(ssName,ntype,1);
		Intent launchIntentAddSecurity = new Intent();
		launchIntentAddSecurity.setAction("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION");
		Action action = Action.TRACK_ADDSECURITY;
		alist.add(action);
		launchIntentAddSecurity.putExtra("heads_up_notification_intent_extra_action",
										 alist);
				launchIntentAddSecurity.putExtra("heads_up_notification_intent_extra_ssid",
				ssName);
		launchIntentAddSecurity.putExtra("heads_up_notification_intent_extra_connection_subtype",
		ntype);
		launchIntentAddSecurity.setPackage(context.getPackageName());
		Intent launchIntentProceedWithoutAddingSecurity = new Intent();
		launchIntentProceedWithoutAddingSecurity.setAction("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION");
		action = Action.TRACK_PROCEEDWITHOUT;
		blist.add(action);
		launchIntentProceedWithoutAddingSecurity.putExtra("heads_up_notification_intent_extra_action",
		blist);
		launchIntentProceedWithoutAddingSecurity.putExtra("heads_up_notification_intent_extra_ssid",
		ssName);
		launchIntentProceedWithoutAddingSecurity.putExtra("heads_up_notification_intent_extra_connection_subtype",
		ntype);
		launchIntentProceedWithoutAddingSecurity.setPackage(context.getPackageName());
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		Intent launchIntent = new Intent();
		launchIntent.setAction("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION");
		// The dismiss route uses a fresh list holding only TRACK_IGNORE and does not use the
		// caller's lists.
		ArrayList<Action> actions = new ArrayList<>();
		actions.add(Action.TRACK_IGNORE);
		launchIntent.putExtra("heads_up_notification_intent_extra_action",
		actions);
		launchIntent.putExtra("heads_up_notification_intent_extra_ssid",
		ssName);
		launchIntent.putExtra("heads_up_notification_intent_extra_connection_subtype",
		ntype);
		launchIntent.setPackage(context.getPackageName());
		int version = Build.VERSION.SDK_INT;
		// Devices below API 21 fall back to the launcher icon.
		int smallIconId = (version < 21) ? DrawableIds.ic_launcher : DrawableIds.ic_notification_swf;
		GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();

		// Each handler intent carries its inner action intent under a key equal to the action
		// string. The content tap and the add-security button both use docIntent.
		Intent docIntent = createHandlerIntent(context);
		docIntent.putExtra("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION", launchIntentAddSecurity);
		Intent ignIntent = createHandlerIntent(context);
		ignIntent.putExtra("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION", launchIntent);
		Intent proIntent = createHandlerIntent(context);
		proIntent.putExtra("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION", launchIntentProceedWithoutAddingSecurity);
		FeatureUIConfig.BaseFeatureUIConfig featureUIConfig = globalConfig.getFeatureUI().getValroVoFeatureUI();
		NotificationCompat.Builder builder = UiHelper.createNotificationBuilder(context);
		// Request codes 5, 2, 3 and 1 keep the PendingIntents separate, and FLAG_UPDATE_CURRENT
		// replaces their extras on each post. Priority 2 is PRIORITY_MAX, defaults 1 is
		// DEFAULT_SOUND, and the empty vibrate pattern gives no vibration.
		builder.setContentTitle(featureUIConfig.getFeatureTitle()).setContentText(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.tapToProtectWifi.name()), ssName)).setContentIntent(PendingIntents.getActivityIntent(context, 5, docIntent, PendingIntent.FLAG_UPDATE_CURRENT)).setDeleteIntent(PendingIntents.getActivityIntent(context, 2, ignIntent, PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(smallIconId).setAutoCancel(true)
		.setPriority(2).setVibrate(new long[0]).setDefaults(1)
		.addAction(DrawableIds.ic_action_clear, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.skip.name()), PendingIntents.getActivityIntent(context, 3, proIntent, PendingIntent.FLAG_UPDATE_CURRENT))
		.addAction(DrawableIds.ic_action_vpn_key, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.addSecurity.name()), PendingIntents.getActivityIntent(context, 1, docIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			// The expanded style repeats the same formatted text, so a long SSID can be shown in
			// full.
			if (version> 16) {
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.tapToProtectWifi.name()), ssName));
				builder.setStyle(bigTextStyle);
			}
			// tint the icon only outside night mode
			boolean equals = (context.getResources().getConfiguration().uiMode & 48) != 32;
			// 48 is the night-mode mask and 32 means night mode is on, so an undefined night mode
			// also gets the tint. setColor runs only on API 21 and above.
			if(equals) {
				if (version>= 21) {
					builder.setColor(Color.parseColor(globalConfig.getBrandingConfig().getNotificationIconColorHex()));
				}
			}
		// The title depends on the case. A secured network shows the app name. An unsecured
		// network with cancelInt shows the unsecured-wifi title and a full-screen intent. An
		// unsecured network without cancelInt keeps the feature title and logs no analytics event.
		if(secured) {
			analyticsTracker.onUnableToValidate("secured_headsup","01 - Secured WiFi notif",null,-1L);
			builder.setContentTitle(connectivityTracker2.getAppName());
		}else {
			if(cancelInt != null) {
				analyticsTracker.onUnableToValidate("secured_headsup", "01 - Unsecured WiFi notif", null, -1L);
				builder.setContentTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.unsecuredWifi.name()));
				// FLAG_CANCEL_CURRENT: an earlier full-screen PendingIntent is replaced rather than
				// updated.
				builder.setFullScreenIntent(PendingIntents.getActivityIntent(context, 1, cancelInt, PendingIntent.FLAG_CANCEL_CURRENT), true);
			}
		}
			logger.warn("Launching heads up: ssid={}", ssName);
			// Posting again under id 2231 replaces any heads-up already showing instead of adding
			// a second one.
			notificationManager.notify(2231, builder.build());
			// The receiver is registered only after the notification is posted, so connectivity
			// changes can remove it. A failed registration is logged but the notification stays.
			if (AppBootstrap.registerConnectivityReceiver(context, headsupBR)) {
				logger.warn("Registered ValroVoHeadsUpNotificationBroadcastReceiver");
			} else {
				logger.error("Failed to register ValroVoHeadsUpNotificationBroadcastReceiver");
			}
		}

/**
 * Gives the three notification routes the same target activity and the same analytics tag. They
 * differ only in the inner intent extra added afterwards.
 */
public static Intent createHandlerIntent(Context context) {
	Intent intent = new Intent(context, NotificationHandlerActivity.class);
	intent.putExtra("analytics_flow_tag", "secured_headsup");
	// A new task is required when starting from a notification, and single-top avoids stacking
	// handler activities.
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	return intent;
}

/**
 * Called at the end of every cancel so the wifi session listener stops together with the
 * notification.
 */
public static void cancelSessionListener(Context context) {
	WifiSessionListenerIntentService.cancelListener(context);
}
	/**
	 * Dependencies are injected on each broadcast because the system creates the receiver instance
	 * itself.
	 */
	@Override
	public void onReceive(Context context,Intent intent) {
		((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext()).getComponent()).injectValroVoHeadsUp(this);
		String action = intent.getAction();
		logger.warn("onReceive: {}", action);
		// Notification actions are sent to NotificationHandlerActivity, so the secure-wifi action
		// arriving here fails the assertion and nothing else happens.
		if ("com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION".equalsIgnoreCase(action)) {
			Asserts.assertWithMessage(false, "Invalid action (must forward to NotificationHandlerActivity)");
		} else {
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				// The connection state is refreshed before it is read, so the type reflects the
				// broadcast that just arrived.
				wifiEventRegistrar.forceUpdate(false);
				ConnectionTypeInfo connectionState = connectionMonitor.getCurrentTypeInfo();
				logger.warn("onReceive: connectionType={} isSecured={}", connectionState.getType(),Boolean.valueOf(connectionState.isSecure()));
				// Any type other than WIFI cancels the notification with forceUncheck false, so
				// the ignore count is kept. The receiver from notificationFactory is passed as the
				// one to unregister.
				if(connectionState.getType() != ConnectionType.WIFI) {
					logger.warn("wifi disconnected cancelheadsupnotification");
					BroadcastReceiver headsupBR = notificationFactory.createValroVoReceiver();
					cancelValroVoNotification(context,false,wifiSecurityStore,headsupBR);
				}
			}
			else {
				// Actions other than connectivity changes are only logged.
				logger.error("received unknown action: {}", action);
			}

		}

	}

}
