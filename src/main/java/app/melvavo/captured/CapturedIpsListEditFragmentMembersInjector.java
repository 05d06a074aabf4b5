/*
 * Dagger-generated injector that sets the fragment's configHelper field by direct assignment. The
 * field therefore has to stay public and non-final.
 */
package app.melvavo.captured;

import com.velledex.common.config.ConfigHelperApi;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class CapturedIpsListEditFragmentMembersInjector {
  public CapturedIpsListEditFragmentMembersInjector() {
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.feature.ztna.captured.CapturedIpsListEditFragment.configHelper")
  public static void injectConfigHelper(CapturedIpsListEditFragment instance, ConfigHelperApi configHelper) {
    instance.configHelper = configHelper;
  }
}
