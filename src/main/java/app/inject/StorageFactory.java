/*
 * Supplies a HostVerifier for injection. get() delegates to the static provideStorage, which calls
 * the module's provideHostVerifier and fails on a null result.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dns.transport.HostVerifier;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class StorageFactory implements Factory<HostVerifier> {
  private final AppModule module;

  public StorageFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public HostVerifier get() {
    // A new module call is made on every get().
    return provideStorage(module);
  }

  public static StorageFactory create(AppModule module) {
    return new StorageFactory(module);
  }

  public static HostVerifier provideStorage(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideHostVerifier());
  }
}
