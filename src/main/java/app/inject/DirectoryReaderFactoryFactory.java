/*
 * Hands out DirectoryReaderFactory instances. create returns one shared factory held by the nested
 * InstanceHolder, while get() and newInstance build a new DirectoryReaderFactory on every call.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DirectoryReaderFactoryFactory implements Factory<DirectoryReaderFactory> {
  @Override
  public DirectoryReaderFactory get() {
    return newInstance();
  }

  public static DirectoryReaderFactoryFactory create() {
    return InstanceHolder.instance();
  }

  public static DirectoryReaderFactory newInstance() {
    return new DirectoryReaderFactory();
  }

  /**
   * The JVM initializes this holder class on first use, so INSTANCE is built lazily and only once,
   * without explicit locking.
   */
  public static final class InstanceHolder {
    public static final DirectoryReaderFactoryFactory INSTANCE = new DirectoryReaderFactoryFactory();

    public static DirectoryReaderFactoryFactory instance() {
      return INSTANCE;
    }
  }
}
