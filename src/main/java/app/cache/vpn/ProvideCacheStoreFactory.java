/*
 * Supplies the SerializerProvider binding through CacheModule.provideTimer, which builds a new
 * LazySerializerProvider; the result is null-checked and each get() call asks the module again.
 */
package app.cache.vpn;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import agent.console.SerializerProvider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ProvideCacheStoreFactory implements Factory<SerializerProvider> {
  public final CacheModule module;

  public ProvideCacheStoreFactory(CacheModule module) {
    this.module = module;
  }

  @Override
  public SerializerProvider get() {
    return provideInstance(module);
  }

  public static ProvideCacheStoreFactory create(CacheModule module) {
    return new ProvideCacheStoreFactory(module);
  }

  /**
   * A null from provideTimer would throw a NullPointerException here rather than enter the graph.
   */
  public static SerializerProvider provideInstance(CacheModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideTimer());
  }
}
