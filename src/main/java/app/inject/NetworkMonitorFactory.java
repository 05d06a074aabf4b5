/*
 * Provides StoreManager by passing the Android Context, a DeviceInfo and a KeyValueStore to
 * AppModule.provideObjectManagerAPI. create keeps the three providers. Each get fetches all three
 * afresh, in the order Context, DeviceInfo, KeyValueStore, and calls the module once with them.
 */
package app.inject;

import android.content.Context;

import app.billing.product.DeviceInfo;
import app.settings.KeyValueStore;
import app.store.api.StoreManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkMonitorFactory implements Factory<StoreManager> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  // Supplies the DeviceInfo argument. Arguments reach the module method by position and type, not
  // by this field's name.
  public final Provider<DeviceInfo> connectivityProvider;

  public final Provider<KeyValueStore> settingsProvider;

  public NetworkMonitorFactory(AppModule module, Provider<Context> contextProvider,
      Provider<DeviceInfo> connectivityProvider, Provider<KeyValueStore> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.connectivityProvider = connectivityProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public StoreManager get() {
    return provideObjectManagerAPI(module, contextProvider.get(), connectivityProvider.get(), settingsProvider.get());
  }

  public static NetworkMonitorFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<DeviceInfo> connectivityProvider,
      Provider<KeyValueStore> settingsProvider) {
    // Stores the providers without calling any of them, so building the factory creates none of
    // the dependencies.
    return new NetworkMonitorFactory(module, contextProvider, connectivityProvider, settingsProvider);
  }

  public static StoreManager provideObjectManagerAPI(AppModule instance, Context context,
      DeviceInfo connectivity, KeyValueStore settings) {
    // A null StoreManager from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideObjectManagerAPI(context, connectivity, settings));
  }
}
