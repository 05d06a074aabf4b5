/*
 * Injects the VpnBase helper into a BrandedPreferenceFragment's uiHelper field. injectMembers
 * requests a value from the provider on every call, and the static injectUiHelper assigns the
 * field directly. Injection must happen before any fragment method that uses uiHelper.
 */
package app.settings.preference;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.vpn.control.VpnBase;

@DaggerGenerated
@QualifierMetadata
public final class BrandedPreferenceFragment_MembersInjector implements MembersInjector<BrandedPreferenceFragment> {
  private final Provider<VpnBase> uiHelperProvider;

  public BrandedPreferenceFragment_MembersInjector(Provider<VpnBase> uiHelperProvider) {
    this.uiHelperProvider = uiHelperProvider;
  }

  public static MembersInjector<BrandedPreferenceFragment> create(Provider<VpnBase> uiHelperProvider) {
    return new BrandedPreferenceFragment_MembersInjector(uiHelperProvider);
  }

  @Override
  public void injectMembers(BrandedPreferenceFragment instance) {
    injectUiHelper(instance, uiHelperProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.preference.BaseBrandPreferenceFragment.uiHelper")
  public static void injectUiHelper(BrandedPreferenceFragment instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }
}
