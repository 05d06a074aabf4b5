/*
 * Dagger members injector that sets UiHelper.clientContext from its provider on each injectMembers
 * call; UiHelperFactory calls the static setter directly after building a helper.
 */
package app.foreground;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.billing.product.DeviceInfo;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class UiHelperMembersInjector implements MembersInjector<UiHelper> {
  private final Provider<DeviceInfo> clientContextProvider;

  public UiHelperMembersInjector(Provider<DeviceInfo> clientContextProvider) {
    this.clientContextProvider = clientContextProvider;
  }

  @Override
  public void injectMembers(UiHelper instance) {
    injectClientContext(instance, clientContextProvider.get());
  }

  /**
   * The setter writes the public field with no null check, so the field must stay reachable from
   * this package.
   */
  @InjectedFieldSignature("com.velledex.util.UIHelper.clientContext")
  public static void injectClientContext(UiHelper instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }
}
