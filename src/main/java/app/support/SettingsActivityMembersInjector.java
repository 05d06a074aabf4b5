/*
 * Injects the single uiHelper field of a SettingsActivity, a VpnBase, from one provider.
 */
package app.support;

import com.velledex.cacheengine.app.misc.SettingsActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.vpn.control.VpnBase;

@DaggerGenerated
@QualifierMetadata
public final class SettingsActivityMembersInjector implements MembersInjector<SettingsActivity> {
  @Override
  public void injectMembers(SettingsActivity instance) {
    // The provider is asked again on every call, so repeated injection may replace the field with
    // another instance.
    injectUiHelper(instance, uiHelperProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.misc.SettingsActivity.uiHelper")
  public static void injectUiHelper(SettingsActivity instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  private final Provider<VpnBase> uiHelperProvider;

  /**
   * Stores the provider without resolving it.
   */
  public SettingsActivityMembersInjector(Provider<VpnBase> uiHelperProvider) {
      super();
      this.uiHelperProvider = uiHelperProvider;
  }
}
