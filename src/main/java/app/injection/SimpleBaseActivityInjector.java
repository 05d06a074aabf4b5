/*
 * Assigns dependencies into the fields of a SimpleBaseActivity through static setters, one per
 * field, each storing its argument as given with no null check. The instance method required by
 * the MembersInjector interface has an empty body, so a caller must invoke the setters it needs
 * itself; calling injectMembers alone leaves every field unchanged. The setters write different
 * fields, so they can run in any order, and calling one again replaces the earlier value.
 */
package app.injection;

import com.velledex.cacheengine.app.SimpleBaseActivity;
import com.velledex.manager.EventBus;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.DeviceInfo;
import app.codec.JsonParser;
import app.inject.FeatureManager;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;

/**
 * Injection wrapper class for setting properties in SimpleBaseActivity
 */

@QualifierMetadata
@DaggerGenerated
public final class SimpleBaseActivityInjector implements MembersInjector<SimpleBaseActivity> {
  /**
   * Required by MembersInjector but does no work: the passed activity, even a null one, is never
   * read or dereferenced, so nothing is set here.
   */
  @Override
  public void injectMembers(SimpleBaseActivity instance) {

  }

  /**
   * The annotation's string names the exact field this setter writes. Because the activity sits in
   * a different package, the assignment compiles only while that field stays public, and renaming
   * the field means updating both the string and the assignment.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.cacheUsage")
  public static void setCacheUsage(SimpleBaseActivity instance, CacheManager cacheUsage) {
    // Writing through instance throws NullPointerException when instance is null; the value itself
    // is stored unchanged, null included.
    instance.cacheUsage = cacheUsage;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.clientContext")
  public static void setClientContext(SimpleBaseActivity instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.dataUsageDataSourceFactory")
  public static void setDataUsageDataSourceFactory(SimpleBaseActivity instance, DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.domainBlacklistDataSourceFactory")
  public static void setDomainBlacklistDataSourceFactory(SimpleBaseActivity instance, SettingsDaoProvider domainBlacklistDataSourceFactory) {
    instance.domainBlacklistDataSourceFactory = domainBlacklistDataSourceFactory;
  }

  /**
   * A null event bus is stored as null; nothing here rejects it.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.eventBus")
  public static void setEventBus(SimpleBaseActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.featureManager")
  public static void setFeatureManager(SimpleBaseActivity instance, FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.jsonParser")
  public static void setJsonParser(SimpleBaseActivity instance, JsonParser jsonParser) {
    instance.jsonParser = jsonParser;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.moboSharedPrefs")
  public static void setMoboSharedPrefs(SimpleBaseActivity instance, SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.objectStoreManager")
  public static void setObjectStoreManager(SimpleBaseActivity instance, StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.platformRestrictions")
  public static void setPlatformRestrictions(SimpleBaseActivity instance, PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.serviceManagerState")
  public static void setServiceManagerState(SimpleBaseActivity instance, ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  /**
   * Each setter writes only its own field, so a new field on the activity needs a new setter here
   * and leaves the existing ones unchanged.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.SimpleBaseActivity.uiHelper")
  public static void setUiHelper(SimpleBaseActivity instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }
}
