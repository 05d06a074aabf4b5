/*
 * Fills the dependency fields of a SimpleWelviZaActivity through fourteen static setters, each
 * writing one field with the argument as given. Its injectMembers body is empty, so the activity
 * receives values only when a caller invokes these setters directly. Because no two setters share
 * a field, they can run in any order. Several setters reuse field names and types seen on the
 * other activities in this document, such as clientContext with DeviceInfo and serviceManagerState
 * with ProtectionService, yet each writes only the field of this activity.
 */
package app.welviza;

import com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.billing.core.ProductManagerFactory;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.inject.FeatureManager;
import app.permission.HandlerProvider;
import app.settings.ScanCallback;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.VpnBase;

@QualifierMetadata
@DaggerGenerated
public final class SimpleWelviZaActivityInjector implements
        MembersInjector<SimpleWelviZaActivity> {
  /**
   * Leaves the activity untouched and accepts null, so relying on it alone would leave all
   * fourteen fields at whatever they held before.
   */
  @Override
  public void injectMembers(SimpleWelviZaActivity instance) {

  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.clientContext")
  public static void setClientContext(SimpleWelviZaActivity instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  /**
   * The parameter type AbstractConnectionManager fixes what may be stored; an instance of any
   * subclass is accepted and kept as that reference.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.connectionDetailsManager")
  public static void setConnectionDetailsManager(SimpleWelviZaActivity instance, AbstractConnectionManager connectionDetailsManager) {
    instance.connectionDetailsManager = connectionDetailsManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.featureManager")
  public static void setFeatureManager(SimpleWelviZaActivity instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  /**
   * The field is typed ScanCallback, so only values of that type fit here whatever the field's
   * name; the annotation string must match the field name exactly.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.gpsLocation")
  public static void setGpsLocation(SimpleWelviZaActivity instance, ScanCallback gpsLocation) {
    instance.gpsLocation = gpsLocation;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.moboSharedPrefs")
  public static void setMoboSharedPrefs(SimpleWelviZaActivity instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.moboSharedPrefsListener")
  public static void setMoboSharedPrefsListener(SimpleWelviZaActivity instance, SettingsControllerApi moboSharedPrefsListener) {
    instance.moboSharedPrefsListener = moboSharedPrefsListener;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.permResultHandlerFactory")
  public static void setPermResultHandlerFactory(SimpleWelviZaActivity instance, HandlerProvider permResultHandlerFactory) {
    instance.permResultHandlerFactory = permResultHandlerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.platformRestrictions")
  public static void setPlatformRestrictions(SimpleWelviZaActivity instance, PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  /**
   * The prHelper field takes a ProblemReportHost.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.prHelper")
  public static void setPrHelper(SimpleWelviZaActivity instance, ProblemReportHost prHelper) {
    // This is a direct field write with no copy, so the activity and the caller share the same
    // ProblemReportHost object.
    instance.prHelper = prHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.productManagerFactory")
  public static void setProductManagerFactory(SimpleWelviZaActivity instance, ProductManagerFactory productManagerFactory) {
    instance.productManagerFactory = productManagerFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.serviceManagerState")
  public static void setServiceManagerState(SimpleWelviZaActivity instance, ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  /**
   * The stored type, CacheUsageInfo, comes from the field declaration, not from the setter's name.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.telephonyManager")
  public static void setTelephonyManager(SimpleWelviZaActivity instance, CacheUsageInfo telephonyManager) {
    instance.telephonyManager = telephonyManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.trialUtils")
  public static void setTrialUtils(SimpleWelviZaActivity instance, TrialManager2 trialUtils) {
    instance.trialUtils = trialUtils;
  }

  /**
   * Calling any setter twice replaces the first value; nothing records or releases the old
   * reference.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity.uiHelper")
  public static void setUiHelper(SimpleWelviZaActivity instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }
}
