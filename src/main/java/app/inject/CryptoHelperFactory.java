/*
 * Supplies CryptoHelperAPI with no dependencies: every get() calls
 * AppModule.provideCryptoHelperApi directly. AppCoreFactory takes this type as one of its inputs.
 */
package app.inject;

import com.velledex.common.crypto.CryptoHelperAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CryptoHelperFactory implements Factory<CryptoHelperAPI> {
  public final AppModule module;

  public CryptoHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CryptoHelperAPI get() {
    return provideCryptoHelper(module);
  }

  public static CryptoHelperFactory create(AppModule module) {
    return new CryptoHelperFactory(module);
  }

  /**
   * A null result from provideCryptoHelperApi becomes a NullPointerException.
   */
  public static CryptoHelperAPI provideCryptoHelper(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCryptoHelperApi());
  }
}
