/*
 * Dagger members injector that fills three public fields of a StartServiceJob after the object has
 * been built. injectMembers takes one value from each provider in a fixed order (client context,
 * platform restrictions, then the wait lock) and hands each to a public static setter. Generated
 * component code can also call those setters directly, without an injector instance. The providers
 * are fixed at construction and are not null-checked here.
 */
package app.foreground;

import com.velledex.util.StartServiceJob;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.vpn.control.PlatformRestrictions;
import app.billing.product.DeviceInfo;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class StartServiceJobMembersInjector implements MembersInjector<StartServiceJob> {
  private final Provider<DeviceInfo> clientContextProvider;

  private final Provider<PlatformRestrictions> platformRestrictionsProvider;

  private final Provider<StartServiceWaiter> startServiceWaitLockProvider;

  public StartServiceJobMembersInjector(Provider<DeviceInfo> clientContextProvider,
      Provider<PlatformRestrictions> platformRestrictionsProvider,
      Provider<StartServiceWaiter> startServiceWaitLockProvider) {
    this.clientContextProvider = clientContextProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.startServiceWaitLockProvider = startServiceWaitLockProvider;
  }

  @Override
  public void injectMembers(StartServiceJob instance) {
    // get() is called again on every injectMembers call, so whether instances are shared depends
    // on each provider's scope; nothing here caches them.
    injectClientContext(instance, clientContextProvider.get());
    injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    injectStartServiceWaitLock(instance, startServiceWaitLockProvider.get());
  }

  /**
   * The annotation records the target field for Dagger; the setter assigns the field directly, so
   * that field must stay reachable from this package.
   */
  @InjectedFieldSignature("com.velledex.util.StartServiceJob.clientContext")
  public static void injectClientContext(StartServiceJob instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.util.StartServiceJob.platformRestrictions")
  public static void injectPlatformRestrictions(StartServiceJob instance,
      PlatformRestrictions platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  @InjectedFieldSignature("com.velledex.util.StartServiceJob.startServiceWaitLock")
  public static void injectStartServiceWaitLock(StartServiceJob instance,
      StartServiceWaiter startServiceWaitLock) {
    instance.startServiceWaitLock = startServiceWaitLock;
  }
}
