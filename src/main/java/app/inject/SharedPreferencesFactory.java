/*
 * Supplies the platform SharedPreferences by resolving a CachePreferences and passing it to
 * AppModule.provideSharedPreferences, whose result is null-checked. create and the constructor
 * only store the module and the provider. The lookup runs inside get() each time it is called.
 */
package app.inject;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;


import javax.inject.Provider;

/**
 * Exposes SharedPreferences derived from CachePreferences; anything needing raw preferences gets
 * this singleton.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  public final AppModule module;

  /**
   * CachePreferences has no import, so it resolves to the type of that name in this package.
   */
  public final Provider<CachePreferences> prefsStoreProvider;

  public SharedPreferencesFactory(
      AppModule module, Provider<CachePreferences> prefsStoreProvider) {
    this.module = module;
    this.prefsStoreProvider = prefsStoreProvider;
  }

  @Override
  public SharedPreferences get() {
    // The CachePreferences instance is resolved first and passed to the module to obtain the
    // SharedPreferences.
    return provideSharedPreferences(module, prefsStoreProvider.get());
  }

  public static SharedPreferencesFactory create(
      AppModule module, Provider<CachePreferences> prefsStoreProvider) {
    return new SharedPreferencesFactory(module, prefsStoreProvider);
  }

  public static SharedPreferences provideSharedPreferences(
      AppModule instance, CachePreferences prefsStore) {
    // A null from the module raises NullPointerException here, so this binding never yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences(prefsStore));
  }
}
