/*
 * Copies two dependencies into fields of ConnectionMonitorActivity through static setters, each
 * tagged with the signature of the field it fills. The fields stay unset until a caller invokes
 * these setters. The setters are independent, so they can run in either order before the activity
 * reads the fields.
 */
package app.cache.connectionmonitor.inject;

import com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity;
import com.velledex.user.activity.UserActivityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.net.connection.ProxyController;

@QualifierMetadata
@DaggerGenerated
public final class ConnectionMonitorActivity_MembersInjector implements MembersInjector<ConnectionMonitorActivity> {
  public ConnectionMonitorActivity_MembersInjector() {
  }

  /**
   * Intentionally empty; callers use the static inject methods.
   */
  @Override
  public void injectMembers(ConnectionMonitorActivity instance) {
  }

  /**
   * Stores the UserActivityManager in userActivityManager with no null check, replacing any
   * earlier value.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity.userActivityManager")
  public static void injectActivityManager(ConnectionMonitorActivity instance,
      UserActivityManager activityManager) {
    instance.userActivityManager = activityManager;
  }

  /**
   * The ProxyController is stored in the activity's domainProvider field, whatever the method name
   * suggests.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity.domainProvider")
  public static void injectProxyPlatform(ConnectionMonitorActivity instance,
      ProxyController proxyPlatform) {
    instance.domainProvider = proxyPlatform;
  }
}
