/*
 * Dagger factory for UiHelper. get() builds a new helper from a context and settings, then injects
 * clientContext, so each get() returns a fresh instance with that field already set. newInstance
 * only runs the constructor and leaves clientContext unset; callers that use it must inject the
 * field themselves.
 */
package app.foreground;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.settings.SettingsStore2;
import app.billing.product.DeviceInfo;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class UiHelperFactory implements Factory<UiHelper> {
  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public final Provider<DeviceInfo> clientContextProvider;

  public UiHelperFactory(Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider,
      Provider<DeviceInfo> clientContextProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.clientContextProvider = clientContextProvider;
  }

  @Override
  public UiHelper get() {
    UiHelper instance = newInstance(contextProvider.get(), settingsProvider.get());
    // Field injection comes after construction, so the UiHelper constructor cannot rely on
    // clientContext.
    UiHelperMembersInjector.injectClientContext(instance, clientContextProvider.get());
    return instance;
  }

  /**
   * Only wraps the three providers; no provider is called until get().
   */
  public static UiHelperFactory create(Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider,
      Provider<DeviceInfo> clientContextProvider) {
    return new UiHelperFactory(contextProvider, settingsProvider, clientContextProvider);
  }

  public static UiHelper newInstance(Context context, SettingsStore2 settings) {
    return new UiHelper(context, settings);
  }
}
