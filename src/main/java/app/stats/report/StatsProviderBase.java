/*
 * Builds a StatsResult once and caches it for later getStats calls. The first call gathers the
 * DAOs from the registry and the settings DAO from the factory. It then tries to obtain the
 * account and preferences managers and hands everything to the subclass's createStats.
 */
package app.stats.report;

import app.settings.SettingsStore2;
import app.billing.prefs.AccountStore;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.FileStore;
import app.billing.prefs.MessageDao;
import app.billing.prefs.QueueDao;
import app.billing.prefs.RecordDao;
import app.billing.prefs.SettingsDao;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.api.CacheManager;
import account.store.AccountRepository;
import account.store.PreferencesManager;

public abstract class StatsProviderBase implements StatsSource {
    public final SettingsStore2 context;
    public final DaoRegistry dataSource;
    public final SettingsDaoProvider factory;
    public final StoreManager accountServices;
    public final CacheManager serviceLocator;
    /**
     * Null until the first build; a null result from createStats makes the next getStats call
     * build again.
     */
    public StatsResult cachedStats;

    public StatsProviderBase(final SettingsStore2 context, final DaoRegistry dataSource, final SettingsDaoProvider factory, final StoreManager accountServices, final CacheManager serviceLocator) {

        this.context = context;
        this.dataSource = dataSource;
        this.factory = factory;
        this.accountServices = accountServices;
        this.serviceLocator = serviceLocator;
    }

    /**
     * The message, file and account stores come from getMessageDao, getTransactionDao and
     * getLinkDao; either manager argument may be null.
     */
    public abstract StatsResult createStats(RecordDao recordDao, RecordDao archiveDao, MessageDao messageDao, FileStore fileStore, AccountStore accountStore, SettingsDao settingsDao, QueueDao queueDao, PreferencesManager preferencesManager, AccountRepository accountManager);

    @Override
    public StatsResult getStats() {

        if(this.cachedStats == null) {
            RecordDao recordDao = this.dataSource.getRecordDao();
            RecordDao archiveDao = this.dataSource.getArchiveDao();
            MessageDao dnsLookupDao = this.dataSource.getMessageDao();
            FileStore fileStore = this.dataSource.getTransactionDao();
            AccountStore suppressDao = this.dataSource.getLinkDao();
            SettingsDao settingsDao = factory.getSettingsDao();
            QueueDao queueDao = this.dataSource.getQueueDao();
            PreferencesManager preferencesManager = null;
            AccountRepository accountManager = null;
            // An IllegalStateException from getAccountManager skips the preferences lookup and
            // leaves both managers null; one from getPreferencesManager keeps the account manager
            // already obtained.
            try {
                accountManager = this.accountServices.getAccountManager();
                preferencesManager = this.accountServices.getPreferencesManager();
            } catch(IllegalStateException ignored) {
                // proceed with whatever managers could be obtained
            }

            this.cachedStats = this.createStats(recordDao, archiveDao, dnsLookupDao, fileStore, suppressDao, settingsDao, queueDao, preferencesManager, accountManager);
        }

        return this.cachedStats;
    }
}
