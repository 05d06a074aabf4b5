package app.cache.connectionmonitor.inject;

import com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity;
import com.velledex.user.activity.UserActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.net.connection.ProxyController;

/**
 * Field injector for the activity; each static method writes one field directly, so the target
 * fields must stay non-private and keep these names.
 */
@QualifierMetadata
@DaggerGenerated
public final class ConnectionMonitorActivity_MembersInjector implements MembersInjector<ConnectionMonitorActivity> {
  public ConnectionMonitorActivity_MembersInjector() {
  }

  /**
   * The signature string must match the field's full name exactly.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity.activityManager")
  public static void injectActivityManager(ConnectionMonitorActivity instance,
      UserActivityManager activityManager) {
    instance.activityManager = activityManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity.proxyPlatform")
  public static void injectProxyPlatform(ConnectionMonitorActivity instance,
      ProxyController proxyPlatform) {
    instance.proxyPlatform = proxyPlatform;
  }
}
