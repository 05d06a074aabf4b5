/*
 * Dagger factory for StartServiceWaiter that calls BaseModule.provideStartServiceWaiter with no
 * inputs and rejects a null result. It holds no state beyond the module, so each get() asks the
 * module again.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.foreground.StartServiceWaiter;

/**
 * Singleton-scoped binding for StartServiceWaiter from provideStartServiceWaiter.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ScheduledTaskFactory implements Factory<StartServiceWaiter> {
  public final BaseModule module;

  public ScheduledTaskFactory(BaseModule module) {
    this.module = module;
  }

  @Override
  public StartServiceWaiter get() {
    return proxyProvideStartServiceWaiter(module);
  }

  public static ScheduledTaskFactory create(BaseModule module) {
    return new ScheduledTaskFactory(module);
  }

  /**
   * A null from provideStartServiceWaiter raises a NullPointerException here, so injection sites
   * never see null.
   */
  public static StartServiceWaiter proxyProvideStartServiceWaiter(BaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideStartServiceWaiter());
  }
}
