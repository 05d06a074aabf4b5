/*
 * Fills the BaseFragment fields devicePosture, melvinorSharedPrefsApi and uiHelper from providers
 * held since construction. injectMembers must run before the fragment's first getPresenter call.
 * That call copies devicePosture and melvinorSharedPrefsApi into the newly created presenter, so a
 * presenter created earlier keeps null values.
 */
package app.mvp.base;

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
public final class BaseFragment_MembersInjector<V extends BaseView, P extends BasePresenter<V>> implements MembersInjector<BaseFragment<V, P>> {
  private final Provider<PostureMonitor> devicePostureProvider;

  private final Provider<SettingsStore2> melvinorSharedPrefsApiProvider;

  private final Provider<VpnBase> uiHelperProvider;

  /**
   * Stores the providers without calling them.
   */
  public BaseFragment_MembersInjector(Provider<PostureMonitor> devicePostureProvider,
      Provider<SettingsStore2> melvinorSharedPrefsApiProvider,
      Provider<VpnBase> uiHelperProvider) {
    this.devicePostureProvider = devicePostureProvider;
    this.melvinorSharedPrefsApiProvider = melvinorSharedPrefsApiProvider;
    this.uiHelperProvider = uiHelperProvider;
  }

  /**
   * Writes the public field directly; a null devicePosture makes the presenter's
   * addPostureListener return without registering.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.app.main.base.BaseFragment.devicePosture")
  public static <V extends BaseView, P extends BasePresenter<V>> void injectDevicePosture(
      BaseFragment<V, P> instance, PostureMonitor devicePosture) {
    instance.devicePosture = devicePosture;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.base.BaseFragment.melvinorSharedPrefsApi")
  public static <V extends BaseView, P extends BasePresenter<V>> void injectMelvinorSharedPrefsApi(
      BaseFragment<V, P> instance, SettingsStore2 melvinorSharedPrefsApi) {
    instance.melvinorSharedPrefsApi = melvinorSharedPrefsApi;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.main.base.BaseFragment.uiHelper")
  public static <V extends BaseView, P extends BasePresenter<V>> void injectUiHelper(
      BaseFragment<V, P> instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  /**
   * The order is devicePosture, then melvinorSharedPrefsApi, then uiHelper, with one provider call
   * each per instance.
   */
  @Override
  public void injectMembers(BaseFragment<V, P> instance) {
    injectDevicePosture(instance, devicePostureProvider.get());
    injectMelvinorSharedPrefsApi(instance, melvinorSharedPrefsApiProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
  }
}
