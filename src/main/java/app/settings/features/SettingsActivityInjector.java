/*
 * Fills the settings activity's six dependency fields through Dagger's MembersInjector. It holds
 * one Provider per dependency. On injectMembers, it asks each provider for an instance and assigns
 * it to the matching field. Each static inject method writes one field and can also be called on
 * its own. Instances are fetched when injectMembers runs, not when the injector is constructed.
 */
package app.settings.features;

import com.velledex.cacheengine.app.main.settings.SettingsActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.account.lookup.VpnController;
import app.inject.FeatureManager;
import app.net.connection.ConnectionManager;
import app.settings.SettingsStore2;
import app.status.StatusApi;
import app.vpn.control.VpnBase;

@DaggerGenerated
@QualifierMetadata
public final class SettingsActivityInjector implements MembersInjector<SettingsActivity> {
  private final Provider<SettingsStore2> configStorageProvider;
  private final Provider<FeatureManager> featureManagerProvider;
  private final Provider<ConnectionManager> connectionManagerProvider;
  private final Provider<VpnBase> uiHelperProvider;
  private final Provider<StatusApi> uiStatusProvider;
  private final Provider<VpnController> vpnControllerProvider;

  public SettingsActivityInjector(Provider<SettingsStore2> configStorageProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<VpnBase> uiHelperProvider,
      Provider<StatusApi> uiStatusProvider,
      Provider<VpnController> vpnControllerProvider) {
    this.configStorageProvider = configStorageProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.uiHelperProvider = uiHelperProvider;
    this.uiStatusProvider = uiStatusProvider;
    this.vpnControllerProvider = vpnControllerProvider;
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // The assignments run in a fixed order but are independent of each other, as each writes a
    // different field; the activity's fields must be non-private for the static methods to set
    // them.
    injectMoboSharedPrefs(instance, configStorageProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectPathManager(instance, connectionManagerProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
    injectUiStatus(instance, uiStatusProvider.get());
    injectAuthManager(instance, vpnControllerProvider.get());
  }

  /**
   * The annotation records the fully qualified name of the field this method writes, for Dagger's
   * use.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.SettingsActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(SettingsActivity instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.SettingsActivity.featureManager")
  public static void injectFeatureManager(SettingsActivity instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.SettingsActivity.pathManager")
  public static void injectPathManager(SettingsActivity instance, ConnectionManager pathManager) {
    instance.pathManager = pathManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.SettingsActivity.uiHelper")
  public static void injectUiHelper(SettingsActivity instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.SettingsActivity.uiStatus")
  public static void injectUiStatus(SettingsActivity instance, StatusApi uiStatus) {
    instance.uiStatus = uiStatus;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.settings.SettingsActivity.authManager")
  public static void injectAuthManager(SettingsActivity instance, VpnController authManager) {
    instance.authManager = authManager;
  }
}
