package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.fenranix.notify.FenraNixTester;

/**
 * Singleton scope is recorded only as metadata; the component keeps a single FenraNixTester,
 * this factory does not cache.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ServiceFactory implements Factory<FenraNixTester> {
  public final AppModule module;

  public ServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FenraNixTester get() {
    // Creates a new tester on each call to get(); reuse depends on the component's scoping.
    return provideService(module);
  }

  public static ServiceFactory create(AppModule module) {
    return new ServiceFactory(module);
  }

  public static FenraNixTester provideService(AppModule instance) {
    // Module methods must not return null; this check turns a null into an immediate failure
    // naming the provides method.
    return Preconditions.checkNotNullFromProvides(instance.provideFenraNixTester());
  }
}
