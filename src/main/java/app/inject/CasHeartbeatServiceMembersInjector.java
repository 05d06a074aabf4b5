/*
 * Writes dependencies into four fields of AndroidCasHeartbeatService: a DeviceInfo, a
 * VpnController, a SettingsStore2 and a VpnBase. Each static method assigns one field directly
 * with no checks, so a null argument is stored as null. Because these writes come from another
 * package, the target fields must be public. injectMembers leaves the instance untouched, so the
 * static setters have to be called themselves, in any order.
 */
package app.inject;

import com.velledex.cacheengine.AndroidCasHeartbeatService;

import app.account.lookup.VpnController;
import app.billing.product.DeviceInfo;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CasHeartbeatServiceMembersInjector implements MembersInjector<AndroidCasHeartbeatService> {
  @Override
  public void injectMembers(AndroidCasHeartbeatService instance) {
    // No provider is held here; the component calls the static setters below.
  }

  // The annotation names the field this setter writes, which links the setter to that field for
  // the injection framework.
  @InjectedFieldSignature("com.velledex.cacheengine.AndroidCasHeartbeatService.clientContext")
  public static void injectClientContext(AndroidCasHeartbeatService instance,
      DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.AndroidCasHeartbeatService.authManager")
  public static void injectAuthManager(AndroidCasHeartbeatService instance,
      VpnController authManager) {
    instance.authManager = authManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.AndroidCasHeartbeatService.moboSharedPrefs")
  public static void injectMoboSharedPrefs(AndroidCasHeartbeatService instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.AndroidCasHeartbeatService.uiHelper")
  public static void injectUiHelper(AndroidCasHeartbeatService instance,
      VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }
}
