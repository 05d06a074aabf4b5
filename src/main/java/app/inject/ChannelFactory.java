/*
 * Supplies a PostureMonitor by fetching RootSignals and SettingsStore2 from their providers on
 * each get() and passing them, in that order, to AppModule.provideDevicePosture. The constructor
 * and create() only store the providers.
 */
package app.inject;

import app.posture.PostureMonitor;
import app.posture.RootSignals;
import app.settings.SettingsStore2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ChannelFactory implements Factory<PostureMonitor> {
  public final AppModule module;

  public final Provider<RootSignals> rootSignalsProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  public ChannelFactory(AppModule module, Provider<RootSignals> rootSignalsProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    this.module = module;
    this.rootSignalsProvider = rootSignalsProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public PostureMonitor get() {
    return provideChannel(module, rootSignalsProvider.get(), settingsStoreProvider.get());
  }

  public static ChannelFactory create(AppModule module, Provider<RootSignals> rootSignalsProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    return new ChannelFactory(module, rootSignalsProvider, settingsStoreProvider);
  }

  /**
   * The result comes from provideDevicePosture, not from anything named channel.
   * checkNotNullFromProvides turns a null return from that method into a NullPointerException
   * instead of handing it to the caller.
   */
  public static PostureMonitor provideChannel(AppModule instance, RootSignals rootSignals,
      SettingsStore2 settingsStore) {
    return Preconditions.checkNotNullFromProvides(instance.provideDevicePosture(rootSignals, settingsStore));
  }
}
