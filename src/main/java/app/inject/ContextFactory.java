/*
 * Supplies a Context to Dagger by delegating to AppModule.provideContext and rejecting a null
 * result. The module set in the constructor is its only state. Despite the Singleton scope
 * metadata, get keeps no instance and calls the module on every call.
 */
package app.inject;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContextFactory implements Factory<Context> {
  public final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  public static Context provideContext(AppModule instance) {
    // Throws NullPointerException if the module returns null, so a null Context never reaches its
    // dependents.
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
