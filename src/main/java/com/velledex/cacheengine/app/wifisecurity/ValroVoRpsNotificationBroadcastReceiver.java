/*
 * Receiver for the secure wi-fi heads-up notification action. On each broadcast it injects its
 * fields from the application component and logs the action, logging an error for any other
 * action; it does nothing further.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.billing.product.DeviceInfo;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoRpsNotificationBroadcastReceiver extends BroadcastReceiver {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ValroVoRpsNotificationBroadcastReceiver.class.getSimpleName());
  @Inject public SettingsStore2 moboSharedPrefs;
  @Inject public DeviceInfo wifiNotificationManager;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Injection runs at the start of every onReceive, before the action is read.
    AppSubcomponent appSubcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(context.getApplicationContext()).getComponent();
    appSubcomponent.injectValroVoRpsReceiver(this);
    String action = intent.getAction();
    LOG.warn("onReceive: {}", action);
    // The constant is on the left so a null action takes the error branch instead of throwing; the
    // match ignores case.
    if (!"com.velledex.cacheengine.SECURE_WIFI_HEADSUP_NOTIFICATION_ACTION".equalsIgnoreCase(action)) {
      LOG.error("received unknown action: {}", action);
    }
  }
}
