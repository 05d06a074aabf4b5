/*
 * Provides a DnsResolverManager by returning the PathManager taken from its provider, after first
 * giving that same object to AppModule.providePathManager.
 */
package app.inject;

import app.dns.resolver.DnsResolverManager;
import app.vpn.control.PathManager;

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
public final class SessionFactory implements Factory<DnsResolverManager> {
  public final AppModule module;

  public final Provider<PathManager> storeProvider;

  public SessionFactory(AppModule module, Provider<PathManager> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  @Override
  public DnsResolverManager get() {
    return provideDataUsageSource(module, storeProvider.get());
  }

  public static SessionFactory create(AppModule module,
      Provider<PathManager> storeProvider) {
    return new SessionFactory(module, storeProvider);
  }

  // A PathManager can be returned as a DnsResolverManager only because it is assignable to that
  // type. The value of the module call is not used, so the result is always the exact store
  // instance that was passed in.
  public static DnsResolverManager provideDataUsageSource(AppModule instance, PathManager store) {
    // The store itself is the provided instance
    instance.providePathManager(store);
    return Preconditions.checkNotNullFromProvides(store);
  }
}
