package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.dns.resolver.ResolverFactory;

/**
 * Factory for the ResolverFactory binding. It takes no dependencies beyond the module.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RepositoryFactory implements Factory<ResolverFactory> {
  public final AppModule module;

  public RepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ResolverFactory get() {
    return provideRepository(module);
  }

  public static RepositoryFactory create(AppModule module) {
    return new RepositoryFactory(module);
  }

  /**
   * The binding is produced by provideResolverFactory. The name of the module method, not the
   * factory name, decides the result. A null result throws NullPointerException.
   */
  public static ResolverFactory provideRepository(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideResolverFactory());
  }
}
