/*
 * Assigns six dependencies to a WelviZaActivity by static setters, including a ProxyController
 * that the other injectors here do not set. Callers must call each setter they need, since the
 * interface method performs no injection. No setter checks its arguments or depends on another
 * having run first.
 */
package app.welviza;

import com.velledex.cacheengine.app.welviza.WelviZaActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.billing.product.DeviceInfo;
import app.net.connection.ProxyController;
import app.settings.SettingsStore2;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;

/**
 * Each setter writes one field of WelviZaActivity directly, and injectMembers does nothing.
 */
@QualifierMetadata
@DaggerGenerated
public final class WelviZaActivityInjector implements MembersInjector<WelviZaActivity> {
  /**
   * A null instance passes through here without error because the body never touches it, unlike
   * the setters, which dereference it.
   */
  @Override
  public void injectMembers(WelviZaActivity instance) {

  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.WelviZaActivity.clientContext")
  public static void setClientContext(WelviZaActivity instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.WelviZaActivity.moboSharedPrefs")
  public static void setMoboSharedPrefs(WelviZaActivity instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.WelviZaActivity.platformRestrictions")
  public static void setPlatformRestrictions(WelviZaActivity instance, PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  /**
   * Only this injector writes a proxyPlatform field. Its string must match WelviZaActivity's
   * public field name, because the assignment crosses packages.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.WelviZaActivity.proxyPlatform")
  public static void setProxyPlatform(WelviZaActivity instance, ProxyController proxyPlatform) {
    instance.proxyPlatform = proxyPlatform;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.WelviZaActivity.serviceManagerState")
  public static void setServiceManagerState(WelviZaActivity instance, ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  /**
   * A null uiHelper is stored as is and overwrites any earlier reference.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.WelviZaActivity.uiHelper")
  public static void setUiHelper(WelviZaActivity instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }
}
