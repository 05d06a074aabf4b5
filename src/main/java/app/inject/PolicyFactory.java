/*
 * Supplies a PostScheduler by resolving a TimeSource, MmcIoIntervals and SettingsStore2 on each
 * get() and passing them to AppModule.provideMmcIoScheduler. MmcIoIntervals is the type
 * ConfigServiceFactory builds from SettingsStore2, so the scheduler receives settings both
 * directly and through the intervals object.
 */
package app.inject;

import agent.console.MmcIoIntervals;
import agent.console.PostScheduler;
import app.settings.SettingsStore2;
import app.settings.TimeSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PolicyFactory implements Factory<PostScheduler> {
  public final AppModule module;

  /**
   * TimeSource is only forwarded; this factory never reads the time itself.
   */
  public final Provider<TimeSource> timeSourceProvider;

  public final Provider<MmcIoIntervals> mmcIoIntervalsProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  public PolicyFactory(AppModule module, Provider<TimeSource> timeSourceProvider,
      Provider<MmcIoIntervals> mmcIoIntervalsProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    this.module = module;
    this.timeSourceProvider = timeSourceProvider;
    this.mmcIoIntervalsProvider = mmcIoIntervalsProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public PostScheduler get() {
    return providePolicy(module, timeSourceProvider.get(), mmcIoIntervalsProvider.get(), settingsStoreProvider.get());
  }

  public static PolicyFactory create(AppModule module, Provider<TimeSource> timeSourceProvider,
      Provider<MmcIoIntervals> mmcIoIntervalsProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    return new PolicyFactory(module, timeSourceProvider, mmcIoIntervalsProvider, settingsStoreProvider);
  }

  /**
   * The static method name differs from the module method it calls. provideMmcIoScheduler decides
   * the result, and a null return throws NullPointerException.
   */
  public static PostScheduler providePolicy(AppModule instance, TimeSource timeSource,
      MmcIoIntervals mmcIoIntervals, SettingsStore2 settingsStore) {
    return Preconditions.checkNotNullFromProvides(instance.provideMmcIoScheduler(timeSource, mmcIoIntervals, settingsStore));
  }
}
