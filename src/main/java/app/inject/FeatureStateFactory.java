/*
 * Supplies a TrialManager2 for injection by gathering five dependencies from their providers and
 * passing them to the module's provideStatusHandler. get() pulls a fresh value from each provider
 * on every call and delegates to the static provideFeatureState, which fails on a null result.
 * create builds the factory from the same module and providers as the constructor; the factory
 * keeps no state beyond these references.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.ProblemReportHost;
import app.store.api.StoreManager;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.settings.TrialScheduler;
import app.vpn.control.ProblemReporterSubmitter;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FeatureStateFactory implements Factory<TrialManager2> {
  private final AppModule module;

  private final Provider<SettingsStore2> settingsProvider;

  private final Provider<TrialScheduler> schedulerProvider;

  private final Provider<StoreManager> storeProvider;

  private final Provider<ProblemReportHost> reportHostProvider;

  private final Provider<ProblemReporterSubmitter> submitterProvider;

  /**
   * Each provider argument lines up with one parameter of provideFeatureState, in the same order.
   */
  public FeatureStateFactory(AppModule module, Provider<SettingsStore2> settingsProvider,
      Provider<TrialScheduler> schedulerProvider, Provider<StoreManager> storeProvider,
      Provider<ProblemReportHost> reportHostProvider, Provider<ProblemReporterSubmitter> submitterProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.schedulerProvider = schedulerProvider;
    this.storeProvider = storeProvider;
    this.reportHostProvider = reportHostProvider;
    this.submitterProvider = submitterProvider;
  }

  @Override
  public TrialManager2 get() {
    // The providers are queried left to right, so any side effects of building the settings store
    // happen before those of the scheduler, store manager, report host and submitter.
    return provideFeatureState(module, settingsProvider.get(), schedulerProvider.get(), storeProvider.get(), reportHostProvider.get(), submitterProvider.get());
  }

  public static FeatureStateFactory create(AppModule module,
      Provider<SettingsStore2> settingsProvider, Provider<TrialScheduler> schedulerProvider,
      Provider<StoreManager> storeProvider, Provider<ProblemReportHost> reportHostProvider,
      Provider<ProblemReporterSubmitter> submitterProvider) {
    return new FeatureStateFactory(module, settingsProvider, schedulerProvider, storeProvider, reportHostProvider, submitterProvider);
  }

  /**
   * Builds the trial manager from the module's status handler using settings, scheduler, store
   * manager, report host and report submitter. A null result fails at the provision point.
   */
  public static TrialManager2 provideFeatureState(AppModule instance, SettingsStore2 settings,
      TrialScheduler scheduler, StoreManager storeManager, ProblemReportHost reportHost,
      ProblemReporterSubmitter submitter) {
    return Preconditions.checkNotNullFromProvides(instance.provideStatusHandler(settings, scheduler, storeManager, reportHost, submitter));
  }
}
