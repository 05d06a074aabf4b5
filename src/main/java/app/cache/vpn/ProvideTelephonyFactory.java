/*
 * Supplies the CacheUsageInfo binding: get() resolves context, settings store, permission
 * listener, handler provider and SmfClient, then CacheModule.provideTelephonyManager picks one of
 * four telephony-backed implementations from the license flags and the SmfClient state. The result
 * must be non-null. Because the SmfClient is an input, the account manager from
 * provideValroVoConfig is built before any telephony provider.
 */
package app.cache.vpn;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.CacheUsageInfo;
import app.billing.smf.SmfClient;
import app.permission.HandlerProvider;
import app.settings.SettingsStore2;
import app.vpn.control.PermissionListener;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ProvideTelephonyFactory implements Factory<CacheUsageInfo> {
  public final CacheModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  public final Provider<PermissionListener> permissionListenerProvider;

  /**
   * Named handlerProvider but holds a Provider of HandlerProvider; its get() yields the
   * HandlerProvider itself.
   */
  public final Provider<HandlerProvider> handlerProvider;

  /**
   * Resolved on every get() even when a license flag picks a branch that never looks at it.
   */
  public final Provider<SmfClient> smfClientProvider;

  public ProvideTelephonyFactory(CacheModule module, Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsStoreProvider,
      Provider<PermissionListener> permissionListenerProvider,
      Provider<HandlerProvider> handlerProvider,
      Provider<SmfClient> smfClientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.permissionListenerProvider = permissionListenerProvider;
    this.handlerProvider = handlerProvider;
    this.smfClientProvider = smfClientProvider;
  }

  @Override
  public CacheUsageInfo get() {
    // Argument order matches provideTelephonyManager's parameter list exactly; the providers run
    // in that order, context first and SmfClient last.
    return provideInstance(module, contextProvider.get(), settingsStoreProvider.get(), permissionListenerProvider.get(), handlerProvider.get(), smfClientProvider.get());
  }

  public static ProvideTelephonyFactory create(CacheModule module,
      Provider<Context> contextProvider, Provider<SettingsStore2> settingsStoreProvider,
      Provider<PermissionListener> permissionListenerProvider,
      Provider<HandlerProvider> handlerProvider,
      Provider<SmfClient> smfClientProvider) {
    return new ProvideTelephonyFactory(module, contextProvider, settingsStoreProvider, permissionListenerProvider, handlerProvider, smfClientProvider);
  }

  public static CacheUsageInfo provideInstance(CacheModule module, Context context,
      SettingsStore2 settingsStore, PermissionListener permissionListener,
      HandlerProvider handlerProvider, SmfClient smfClient) {
    return Preconditions.checkNotNullFromProvides(module.provideTelephonyManager(context, settingsStore, permissionListener, handlerProvider, smfClient));
  }
}
