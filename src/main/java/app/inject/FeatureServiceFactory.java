/*
 * Supplies a ReportSink for injection. get() takes a ReporterFactory from the provider on each
 * call and hands it, with the module, to provideService, which calls the module's
 * provideReportSink and rejects a null result.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import crash.reporting.ReportSink;
import crash.reporting.ReporterFactory;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FeatureServiceFactory implements Factory<ReportSink> {
  private final AppModule module;

  private final Provider<ReporterFactory> sourceProvider;

  public FeatureServiceFactory(AppModule module, Provider<ReporterFactory> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public ReportSink get() {
    return provideService(module, sourceProvider.get());
  }

  public static FeatureServiceFactory create(AppModule module,
      Provider<ReporterFactory> sourceProvider) {
    return new FeatureServiceFactory(module, sourceProvider);
  }

  /**
   * Static so callers can build the sink without a factory instance; nothing is cached.
   */
  public static ReportSink provideService(AppModule instance, ReporterFactory source) {
    return Preconditions.checkNotNullFromProvides(instance.provideReportSink(source));
  }
}
