/*
 * Supplies agent.console.DnsResolver from a BlobDao and a Long timeout. Both are read from
 * providers on each get() and forwarded to AppModule.provideDnsResolver.
 */
package app.inject;

import agent.console.DnsResolver;
import app.billing.prefs.BlobDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class TimeoutFactory implements Factory<DnsResolver> {
  public final AppModule module;

  public final Provider<BlobDao> blobDaoProvider;

  /**
   * A boxed Long that get() unboxes to the long parameter of provideTimeout. A provider returning
   * null throws NullPointerException at that unboxing, before the module method is called.
   */
  public final Provider<Long> timeoutProvider;

  public TimeoutFactory(AppModule module, Provider<BlobDao> blobDaoProvider,
      Provider<Long> timeoutProvider) {
    this.module = module;
    this.blobDaoProvider = blobDaoProvider;
    this.timeoutProvider = timeoutProvider;
  }

  @Override
  public DnsResolver get() {
    return provideTimeout(module, blobDaoProvider.get(), timeoutProvider.get());
  }

  public static TimeoutFactory create(AppModule module, Provider<BlobDao> blobDaoProvider,
      Provider<Long> timeoutProvider) {
    return new TimeoutFactory(module, blobDaoProvider, timeoutProvider);
  }

  /**
   * The timeout is passed through unchanged to provideDnsResolver.
   */
  public static DnsResolver provideTimeout(AppModule instance, BlobDao blobDao, long timeout) {
    return Preconditions.checkNotNullFromProvides(instance.provideDnsResolver(blobDao, timeout));
  }
}
