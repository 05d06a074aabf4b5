/*
 * Supplies an UpdateController for injection. get() takes a NetworkEventHandler from the provider
 * and passes it, with the module, to the static provideComponent, which calls the module's
 * provideNetworkEventHandler and rejects a null result. create is a static alternative to the
 * constructor, and nothing here caches an instance.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.UpdateController;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ComponentFactory implements Factory<UpdateController> {
  private final AppModule module;

  private final Provider<NetworkEventHandler> dependencyProvider;

  public ComponentFactory(AppModule module, Provider<NetworkEventHandler> dependencyProvider) {
    this.module = module;
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public UpdateController get() {
    // The provider is queried on every call, so whether callers share one handler depends on that
    // provider.
    return provideComponent(module, dependencyProvider.get());
  }

  public static ComponentFactory create(AppModule module,
      Provider<NetworkEventHandler> dependencyProvider) {
    return new ComponentFactory(module, dependencyProvider);
  }

  /**
   * The module method builds the controller from the dependency, and its result is returned as
   * the controller.
   */
  public static UpdateController provideComponent(AppModule instance,
      NetworkEventHandler dependency) {
    // Fails if the module method returned null.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkEventHandler(dependency));
  }
}
