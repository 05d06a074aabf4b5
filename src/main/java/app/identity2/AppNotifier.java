/*
 * Implements NotificationDispatcher by broadcasting an intent for the given action that carries
 * the app's domain, app name and package name plus a fixed reason code of 0, then logs the send.
 */
package app.identity2;

import android.content.Context;
import android.content.Intent;

import app.fenranix.notify.NotificationDispatcher;
import platform.compat.PendingIntents;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public class AppNotifier implements NotificationDispatcher{
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(AppNotifier.class.getSimpleName());
  public final Context context;

  public AppNotifier(Context context) {
    this.context = context;
  }
  
  @Override
  public void dispatch(String action, AppIdentity app) {
    final int REASON_ALL = 0;
    
    // A null app throws NullPointerException on the extras below, before anything is sent.
    Intent intent = new Intent(action);
    intent.putExtra("notification_reason", REASON_ALL)
    .putExtra("domain", app.getDomain())
    .putExtra("app", app.getAppName())
    .putExtra("package", app.getPackageName());
    PendingIntents.sendPackageBroadcast(context, intent);
       
    logger.warn("Sent notification to "+action+" notification="+app.toString());
  }
}
