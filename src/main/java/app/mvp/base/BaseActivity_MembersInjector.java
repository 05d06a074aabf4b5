/*
 * Fills the three injected fields of a BaseActivity from providers given at construction. Each
 * static inject method writes one public field directly. injectMembers calls those methods with a
 * get() from the matching provider. The type parameters only carry the activity's generic view and
 * presenter types through.
 */
package app.mvp.base;

import com.velledex.cacheengine.app.main.base.BaseActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import app.posture.PostureMonitor;

@QualifierMetadata
@DaggerGenerated
public final class BaseActivity_MembersInjector<V extends Finishable, P extends ViewPresenter<V>> implements MembersInjector<BaseActivity<V, P>> {
  /**
   * Source for devicePosture, read once per injectMembers call.
   */
  private final Provider<PostureMonitor> devicePostureProvider;

  private final Provider<SettingsStore2> melvinorSharedPrefsApiProvider;

  private final Provider<VpnBase> uiHelperProvider;

  /**
   * Providers are stored as given and are not called until injectMembers runs.
   */
  public BaseActivity_MembersInjector(Provider<PostureMonitor> devicePostureProvider,
      Provider<SettingsStore2> melvinorSharedPrefsApiProvider,
      Provider<VpnBase> uiHelperProvider) {
    this.devicePostureProvider = devicePostureProvider;
    this.melvinorSharedPrefsApiProvider = melvinorSharedPrefsApiProvider;
    this.uiHelperProvider = uiHelperProvider;
  }

  /**
   * Static, so a single field can be set without an injector instance; the annotation names the
   * field it writes.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.base.BaseActivity.devicePosture")
  public static <V extends Finishable, P extends ViewPresenter<V>> void injectDevicePosture(
      BaseActivity<V, P> instance, PostureMonitor devicePosture) {
    instance.devicePosture = devicePosture;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.base.BaseActivity.melvinorSharedPrefsApi")
  public static <V extends Finishable, P extends ViewPresenter<V>> void injectMelvinorSharedPrefsApi(
      BaseActivity<V, P> instance, SettingsStore2 melvinorSharedPrefsApi) {
    instance.melvinorSharedPrefsApi = melvinorSharedPrefsApi;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.base.BaseActivity.uiHelper")
  public static <V extends Finishable, P extends ViewPresenter<V>> void injectUiHelper(
      BaseActivity<V, P> instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  /**
   * The three fields are filled in this order: devicePosture, melvinorSharedPrefsApi, uiHelper.
   */
  @Override
  public void injectMembers(BaseActivity<V, P> instance) {
    // Each get() result goes straight into a field; whether it is a new or a shared object depends
    // on the provider.
    injectDevicePosture(instance, devicePostureProvider.get());
    injectMelvinorSharedPrefsApi(instance, melvinorSharedPrefsApiProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
  }
}
