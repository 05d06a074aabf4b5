/*
 * Dagger factory that exposes a PeriodicCheckManagerImpl as the PeriodicCheckManager binding.
 * get() resolves the implementation, lets BaseModule see it, and returns that same object after a
 * null check.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.PeriodicCheckManager;
import app.vpn.control.PeriodicCheckManagerImpl;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RegistryFactory implements Factory<PeriodicCheckManager> {
  public final BaseModule module;

  public final Provider<PeriodicCheckManagerImpl> managerProvider;

  public RegistryFactory(BaseModule module, Provider<PeriodicCheckManagerImpl> managerProvider) {
    this.module = module;
    this.managerProvider = managerProvider;
  }

  @Override
  public PeriodicCheckManager get() {
    return proxyProvidePeriodicCheckManagerAPI(module, managerProvider.get());
  }

  public static RegistryFactory create(
      BaseModule module, Provider<PeriodicCheckManagerImpl> managerProvider) {
    return new RegistryFactory(module, managerProvider);
  }

  // The module only sees the instance; the instance itself is what gets provided.
  public static PeriodicCheckManager proxyProvidePeriodicCheckManagerAPI(
      BaseModule instance, PeriodicCheckManagerImpl manager) {
    // Called for its side effects on the module only; its return value is ignored, so the binding
    // always yields the implementation from managerProvider.
    instance.providePeriodicCheckManagerAPI(manager);
    // A null implementation fails here with a NullPointerException, after the module call has
    // already run.
    return Preconditions.checkNotNullFromProvides(manager);
  }
}
