/*
 * Dagger factory for DefaultCacheTarget: get and newInstance each build a new, stateless target,
 * while create returns the single shared factory held in InstanceHolder.
 */
package app.vpn.control;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DefaultCacheTargetFactory implements Factory<DefaultCacheTarget> {
  @Override
  public DefaultCacheTarget get() {
    return newInstance();
  }

  public static DefaultCacheTargetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static DefaultCacheTarget newInstance() {
    return new DefaultCacheTarget();
  }

  /**
   * Holds the shared factory in a static final field, created when the holder class is first used.
   */
  public static final class InstanceHolder {
    public static final DefaultCacheTargetFactory INSTANCE = new DefaultCacheTargetFactory();

    public static DefaultCacheTargetFactory getInstance() {
      return INSTANCE;
    }
  }
}
