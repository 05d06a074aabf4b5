/*
 * Builds BlacklistUpdater instances for Dagger from three providers. get pulls a fresh value from
 * each provider and constructs a new updater on every call, while create and newInstance offer the
 * same construction as static helpers.
 */
package app.blacklist;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.blacklist.DomainBlacklist;
import app.io.ReaderFactory;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BlacklistUpdaterFactory implements Factory<BlacklistUpdater> {
  public final Provider<ReaderFactory> contentStoreProvider;

  public final Provider<DomainBlacklist> domainBlacklistProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public BlacklistUpdaterFactory(Provider<ReaderFactory> contentStoreProvider,
      Provider<DomainBlacklist> domainBlacklistProvider,
      Provider<SettingsStore2> settingsProvider) {
    this.contentStoreProvider = contentStoreProvider;
    this.domainBlacklistProvider = domainBlacklistProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public BlacklistUpdater get() {
    // No caching here, so each get call yields a separate updater with its own executor.
    return newInstance(contentStoreProvider.get(), domainBlacklistProvider.get(), settingsProvider.get());
  }

  public static BlacklistUpdaterFactory create(Provider<ReaderFactory> contentStoreProvider,
      Provider<DomainBlacklist> domainBlacklistProvider,
      Provider<SettingsStore2> settingsProvider) {
    return new BlacklistUpdaterFactory(contentStoreProvider, domainBlacklistProvider, settingsProvider);
  }

  public static BlacklistUpdater newInstance(ReaderFactory contentStore,
      DomainBlacklist domainBlacklist, SettingsStore2 settings) {
    return new BlacklistUpdater(contentStore, domainBlacklist, settings);
  }
}
