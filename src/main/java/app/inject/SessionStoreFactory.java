/*
 * Dagger factory for the singleton-scoped ProblemReporterSubmitter binding. get() resolves a
 * WorkerProvider and returns what the module's provideProblemReporterSubmitter builds from it.
 */
package app.inject;

import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.WorkerProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SessionStoreFactory implements Factory<ProblemReporterSubmitter> {
  public final AppModule module;

  public final Provider<WorkerProvider> workerProvider;

  public SessionStoreFactory(AppModule module, Provider<WorkerProvider> workerProvider) {
    this.module = module;
    this.workerProvider = workerProvider;
  }

  @Override
  public ProblemReporterSubmitter get() {
    // The worker provider is resolved on each call, so every get() asks the module for a result
    // again.
    return provideProblemReporterSubmitter(module, workerProvider.get());
  }

  public static SessionStoreFactory create(
      AppModule module, Provider<WorkerProvider> workerProvider) {
    // Equivalent to calling the constructor directly.
    return new SessionStoreFactory(module, workerProvider);
  }

  public static ProblemReporterSubmitter provideProblemReporterSubmitter(
      AppModule instance, WorkerProvider workerProvider) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(
        instance.provideProblemReporterSubmitter(workerProvider));
  }
}
