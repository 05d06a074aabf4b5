/*
 * Supplies a ProxyMarker by passing the provided DefaultCacheTarget to
 * AppModule.provideDefaultCacheTarget and then returning that same DefaultCacheTarget as the
 * result.
 */
package app.inject;

import app.vpn.control.DefaultCacheTarget;
import app.vpn.control.ProxyMarker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RegistrarFactory implements Factory<ProxyMarker> {
  public final AppModule module;

  public final Provider<DefaultCacheTarget> defaultCacheTargetProvider;

  public RegistrarFactory(AppModule module,
      Provider<DefaultCacheTarget> defaultCacheTargetProvider) {
    this.module = module;
    this.defaultCacheTargetProvider = defaultCacheTargetProvider;
  }

  @Override
  public ProxyMarker get() {
    return provideRegistrar(module, defaultCacheTargetProvider.get());
  }

  public static RegistrarFactory create(AppModule module,
      Provider<DefaultCacheTarget> defaultCacheTargetProvider) {
    return new RegistrarFactory(module, defaultCacheTargetProvider);
  }

  public static ProxyMarker provideRegistrar(AppModule instance,
      DefaultCacheTarget defaultCacheTarget) {
    // The return value of provideDefaultCacheTarget is discarded.
    instance.provideDefaultCacheTarget(defaultCacheTarget);
    // Returning defaultCacheTarget as a ProxyMarker compiles only because DefaultCacheTarget is a
    // subtype of it. If the input is null, the module method receives it before this check turns
    // it into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(defaultCacheTarget);
  }
}
