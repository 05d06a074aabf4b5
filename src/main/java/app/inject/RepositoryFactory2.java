/*
 * Provides a BlobDao by asking AppModule.provideBlobDao to derive it from a DaoRegistry, which get
 * obtains from its provider on every call.
 */
package app.inject;

import app.billing.prefs.BlobDao;
import app.billing.prefs.DaoRegistry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryFactory2 implements Factory<BlobDao> {
  public final AppModule module;

  public final Provider<DaoRegistry> handleProvider;

  public RepositoryFactory2(AppModule module, Provider<DaoRegistry> handleProvider) {
    this.module = module;
    this.handleProvider = handleProvider;
  }

  @Override
  public BlobDao get() {
    // There is no caching here: two get calls resolve the registry twice and call the module
    // twice.
    return provideBlobDao(module, handleProvider.get());
  }

  public static RepositoryFactory2 create(AppModule module,
      Provider<DaoRegistry> handleProvider) {
    // create only wraps its arguments; neither the module nor the provider is used until get.
    return new RepositoryFactory2(module, handleProvider);
  }

  public static BlobDao provideBlobDao(AppModule instance, DaoRegistry handle) {
    // Throws NullPointerException if the module returns null instead of a BlobDao.
    return Preconditions.checkNotNullFromProvides(instance.provideBlobDao(handle));
  }
}
