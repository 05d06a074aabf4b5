package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dns.transport.RequestExecutor;

/**
 * Factory for the RequestExecutor binding. It takes no dependencies beyond the module itself.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SettingsFactory implements Factory<RequestExecutor> {
  public final AppModule module;

  public SettingsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RequestExecutor get() {
    return provideSettings(module);
  }

  public static SettingsFactory create(AppModule module) {
    return new SettingsFactory(module);
  }

  /**
   * The binding comes from provideRequestExecutor. The module method name, not the factory name,
   * decides what is built. A null result throws NullPointerException.
   */
  public static RequestExecutor provideSettings(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRequestExecutor());
  }
}
