/*
 * Builds the StatusHelperApi binding from a StatusApi through AppModule.provideStatusHelper. get()
 * resolves the StatusApi, and the static provideStatusHelper calls the module and null-checks the
 * result. Each get() repeats both steps, because nothing is cached.
 */
package app.inject;

import com.velledex.common.status.StatusHelperApi;

import app.status.StatusApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class StatusHelperFactory implements Factory<StatusHelperApi> {
  public final AppModule module;

  public final Provider<StatusApi> sourceProvider;

  public StatusHelperFactory(AppModule module, Provider<StatusApi> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public StatusHelperApi get() {
    return provideStatusHelper(module, sourceProvider.get());
  }

  public static StatusHelperFactory create(AppModule module, Provider<StatusApi> sourceProvider) {
    return new StatusHelperFactory(module, sourceProvider);
  }

  public static StatusHelperApi provideStatusHelper(AppModule instance, StatusApi source) {
    // A null from the module becomes a NullPointerException, so this method never returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideStatusHelper(source));
  }
}
