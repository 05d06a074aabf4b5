/*
 * Hands out one opened DAO per kind of stored data, each built from the shared DatabaseProvider
 * and backed by a class from app.cache.store2. Every getter follows the same path: take the shared
 * lock, build and open the implementation on the first call, keep it in its field, and return that
 * same instance afterwards. Only the queue, profile and archive implementations also get the
 * settings store, or the time source and update tracker; the rest need just the provider. Nothing
 * in this class closes the DAOs it caches.
 */
package app.billing.prefs;

import app.cache.store2.DailyDomainStatDao;
import app.cache.store2.DomainStatisticDao;
import app.cache.store2.LicenseDao;
import app.cache.store2.MonthlyStatsDao;
import app.cache.store2.MonthlyUpdateTracker;
import app.cache.store2.NetworkAccessPointDao;
import app.cache.store2.PrefsDao;
import app.cache.store2.ResourceStatisticDao;
import app.cache.store2.ResponseHashDao;
import app.cache.store2.ServerQuotaDao;
import app.cache.store2.UserStatisticsDao;
import app.cache.store2.WifiDeadZoneDao;
import app.cache.store2.WifiSessionDao;
import app.settings.SettingsStore2;
import app.settings.TimeSource;

import net.dalvebex.db.DatabaseProvider;

import java.sql.SQLException;

/**
 * Registry that lazily creates each DAO, opens its connection (the callers query it without a
 * open() of their own) and then caches it.
 */
public class CachedDaoRegistry implements DaoRegistry {

    /**
     * Handed only to the archive DAO, together with daoSource.
     */
    public final TimeSource environment;
    public final SettingsStore2 settings;
    public final DatabaseProvider factory;
    public final MonthlyUpdateTracker daoSource;
    /**
     * Guards every DAO field below with one lock for all getters, so creating one DAO blocks
     * callers of the others until it has finished opening.
     */
    public final Object lock = new Object();
    public ConnectionDao connectionDao;
    public QueueDao queueDao;
    public FileStore transactionDao;
    public AccountStore linkDao;
    public ProductDao userDao;
    public MessageDao messageDao;
    public CounterStore filterDao;
    public PendingDao pendingDao;
    public ProfileDao profileDao;
    public DeviceDao deviceDao;
    public BlobDao blobDao;
    public RecordDao recordDao;
    public RecordDao archiveDao;

    public CachedDaoRegistry(TimeSource env, DatabaseProvider dbFactory, MonthlyUpdateTracker daoHolder, SettingsStore2 sp) {
        environment = env;
        factory = dbFactory;
        daoSource = daoHolder;
        settings = sp;
    }

    /**
     * Calls open() before the DAO is handed out and turns a SQLException into an unchecked
     * IllegalStateException naming the DAO class, so the getters need no throws clause; it returns
     * the object it was given, so construction and opening fit in one expression.
     */
    public static <T extends DataAccess> T opened(T dao) {
        try {
            dao.open();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open " + dao.getClass().getSimpleName(), e);
        }
        return dao;
    }

    @Override
    public QueueDao getQueueDao() {
        QueueDao dao;
        synchronized (lock) {
            if (queueDao == null) {
                // If opened() throws, the assignment never happens and the field stays null, so
                // the next call builds and opens a fresh instance instead of returning a broken
                // one.
                queueDao = opened(new WifiSessionDao(factory, settings));
            }
            // Copied to a local while still holding the lock, so the return after the block does
            // not read the field unsynchronized.
            dao = queueDao;
        }
        return dao;
    }

    @Override
    public MessageDao getMessageDao() {
        MessageDao dao;
        synchronized (lock) {
            if (messageDao == null) {
                messageDao = opened(new DomainStatisticDao(factory));
            }
            dao = messageDao;
        }
        return dao;
    }

    @Override
    public ProductDao getUserDao() {
        ProductDao dao;
        synchronized (lock) {
            if (userDao == null) {
                userDao = opened(new app.cache.store2.ProductDao(factory));
            }
            dao = userDao;
        }
        return dao;
    }

    @Override
    public BlobDao getBlobDao() {
        BlobDao dao;
        synchronized (lock) {
            if (blobDao == null) {
                blobDao = opened(new PrefsDao(factory));
            }
            dao = blobDao;
        }
        return dao;
    }

    @Override
    public ConnectionDao getConnectionDao() {
        ConnectionDao dao;
        synchronized (lock) {
            if (connectionDao == null) {
                connectionDao = opened(new DailyDomainStatDao(factory));
            }
            dao = connectionDao;
        }
        return dao;
    }

    @Override
    public CounterStore getFilterDao() {
        CounterStore dao;
        synchronized (lock) {
            if (filterDao == null) {
                filterDao = opened(new ServerQuotaDao(factory));
            }
            dao = filterDao;
        }
        return dao;
    }

    @Override
    public FileStore getTransactionDao() {
        FileStore dao;
        synchronized (lock) {
            if (transactionDao == null) {
                transactionDao = opened(new ResourceStatisticDao(factory));
            }
            dao = transactionDao;
        }
        return dao;
    }

    @Override
    public RecordDao getRecordDao() {
        RecordDao dao;
        synchronized (lock) {
            if (recordDao == null) {
                recordDao = opened(new UserStatisticsDao(factory));
            }
            dao = recordDao;
        }
        return dao;
    }

    @Override
    public AccountStore getLinkDao() {
        AccountStore dao;
        synchronized (lock) {
            if (linkDao == null) {
                linkDao = opened(new ResponseHashDao(factory));
            }
            dao = linkDao;
        }
        return dao;
    }

    @Override
    public PendingDao getPendingDao() {
        PendingDao dao;
        synchronized (lock) {
            if (pendingDao == null) {
                pendingDao = opened(new WifiDeadZoneDao(factory));
            }
            dao = pendingDao;
        }
        return dao;
    }

    @Override
    public DeviceDao getDeviceDao() {
        DeviceDao dao;
        synchronized (lock) {
            if (deviceDao == null) {
                deviceDao = opened(new NetworkAccessPointDao(factory));
            }
            dao = deviceDao;
        }
        return dao;
    }

    /**
     * Same RecordDao type as getRecordDao but a separate field and implementation, so the two
     * getters return distinct objects.
     */
    @Override
    public RecordDao getArchiveDao() {
        RecordDao dao;
        synchronized (lock) {
            if (archiveDao == null) {
                archiveDao = opened(new MonthlyStatsDao(environment, factory, daoSource));
            }
            dao = archiveDao;
        }
        return dao;
    }

    @Override
    public ProfileDao getProfileDao() {
        ProfileDao dao;
        synchronized (lock) {
            if (profileDao == null) {
                profileDao = opened(new LicenseDao(factory, settings));
            }
            dao = profileDao;
        }
        return dao;
    }
}
