/*
 * Fills the seven @Inject fields of a BlockFeatureFragment by implementing Dagger's
 * MembersInjector. The constructor keeps one Provider per field. injectMembers asks each provider
 * for a value and passes it to the matching static inject method, which simply assigns the public
 * field. The static methods can also be called on their own to set a single field, and nothing
 * here checks the values for null.
 */
package app.block.feature;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.CacheManager;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.inject.FeatureManager;
import app.cache.file.AbstractConnectionManager;
import app.settings.SettingsStore2;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class BlockFeatureFragmentInjector implements MembersInjector<BlockFeatureFragment> {
    /**
     * There is one provider per injected field, in the same order as the fragment's fields and the
     * constructor parameters; injectMembers calls get() in that order too.
     */
    private final Provider<FeatureManager> featureManagerProvider;
    private final Provider<SettingsStore2> moboSharedPrefsProvider;
    private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;
    private final Provider<StoreManager> objectStoreManagerProvider;
    private final Provider<CacheManager> cacheUsageProvider;
    private final Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider;
    private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;

    /**
     * Only stores the providers without calling them, so no dependency is obtained until
     * injectMembers runs.
     */
    public BlockFeatureFragmentInjector(
            Provider<FeatureManager> featureManagerProvider,
            Provider<SettingsStore2> moboSharedPrefsProvider,
            Provider<DaoRegistry> dataUsageDataSourceFactoryProvider,
            Provider<StoreManager> objectStoreManagerProvider,
            Provider<CacheManager> cacheUsageProvider,
            Provider<SettingsDaoProvider> domainBlacklistDataSourceProvider,
            Provider<AbstractConnectionManager> connectionDetailsManagerProvider
    ) {
        this.featureManagerProvider = featureManagerProvider;
        this.moboSharedPrefsProvider = moboSharedPrefsProvider;
        this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
        this.objectStoreManagerProvider = objectStoreManagerProvider;
        this.cacheUsageProvider = cacheUsageProvider;
        this.domainBlacklistDataSourceProvider = domainBlacklistDataSourceProvider;
        this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
    }

    @Override
    public void injectMembers(BlockFeatureFragment instance) {
        // Calls get() on every provider each time it runs, so injecting the same fragment twice
        // fetches the values again; whether they are new objects depends on each provider's scope.
        // If a provider throws, the sequence stops and the later fields stay unassigned.
        injectFeatureManager(instance, this.featureManagerProvider.get());
        injectMoboSharedPrefs(instance, this.moboSharedPrefsProvider.get());
        injectDataUsageDataSourceFactory(instance, this.dataUsageDataSourceFactoryProvider.get());
        injectObjectStoreManager(instance, this.objectStoreManagerProvider.get());
        injectCacheUsage(instance, this.cacheUsageProvider.get());
        injectDomainBlacklistDataSource(instance, this.domainBlacklistDataSourceProvider.get());
        injectConnectionDetailsManager(instance, this.connectionDetailsManagerProvider.get());
    }

    @InjectedFieldSignature(
            "com.velledex.cacheengine.app.main.feature.block.BlockFeatureFragment.featureManager"
    )
    public static void injectFeatureManager(
            BlockFeatureFragment instance,
            FeatureManager featureManager
    ) {
        instance.featureManager = featureManager;
    }

    @InjectedFieldSignature(
            "com.velledex.cacheengine.app.main.feature.block.BlockFeatureFragment.moboSharedPrefs"
    )
    public static void injectMoboSharedPrefs(
            BlockFeatureFragment instance,
            SettingsStore2 moboSharedPrefs
    ) {
        instance.moboSharedPrefs = moboSharedPrefs;
    }

    @InjectedFieldSignature(
            "com.velledex.cacheengine.app.main.feature.block.BlockFeatureFragment.dataUsageDataSourceFactory"
    )
    public static void injectDataUsageDataSourceFactory(
            BlockFeatureFragment instance,
            DaoRegistry dataUsageDataSourceFactory
    ) {
        instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
    }

    @InjectedFieldSignature(
            "com.velledex.cacheengine.app.main.feature.block.BlockFeatureFragment.objectStoreManager"
    )
    public static void injectObjectStoreManager(
            BlockFeatureFragment instance,
            StoreManager objectStoreManager
    ) {
        instance.objectStoreManager = objectStoreManager;
    }

    /**
     * Uses the same direct assignment as the other setters, so it also works on a fragment that
     * has already been injected once.
     */
    @InjectedFieldSignature(
            "com.velledex.cacheengine.app.main.feature.block.BlockFeatureFragment.cacheUsage"
    )
    public static void injectCacheUsage(BlockFeatureFragment instance, CacheManager cacheUsage) {
        instance.cacheUsage = cacheUsage;
    }

    @InjectedFieldSignature(
            "com.velledex.cacheengine.app.main.feature.block.BlockFeatureFragment.domainBlacklistDataSource"
    )
    public static void injectDomainBlacklistDataSource(
            BlockFeatureFragment instance,
            SettingsDaoProvider domainBlacklistDataSource
    ) {
        instance.domainBlacklistDataSource = domainBlacklistDataSource;
    }

    @InjectedFieldSignature(
            "com.velledex.cacheengine.app.main.feature.block.BlockFeatureFragment.connectionDetailsManager"
    )
    public static void injectConnectionDetailsManager(
            BlockFeatureFragment instance,
            AbstractConnectionManager connectionDetailsManager
    ) {
        instance.connectionDetailsManager = connectionDetailsManager;
    }
}
