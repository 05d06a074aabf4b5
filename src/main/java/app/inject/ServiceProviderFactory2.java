/*
 * Dagger factory for the ServiceTag binding, which it obtains from BaseModule.provideNativeSupport
 * with no inputs. get() delegates to the static proxy, which throws if the module returns null.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.net.base.ServiceTag;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ServiceProviderFactory2 implements Factory<ServiceTag> {
  public final BaseModule module;

  public ServiceProviderFactory2(BaseModule module) {
    this.module = module;
  }

  @Override
  public ServiceTag get() {
    return proxyProvideService(module);
  }

  public static ServiceProviderFactory2 create(BaseModule module) {
    return new ServiceProviderFactory2(module);
  }

  public static ServiceTag proxyProvideService(BaseModule instance) {
    // The binding is a ServiceTag, but the module method it calls is provideNativeSupport.
    // Renaming either side must keep this call pointing at the method that returns a ServiceTag.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeSupport());
  }
}
