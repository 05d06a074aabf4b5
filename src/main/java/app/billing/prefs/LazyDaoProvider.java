/*
 * Creates the single SortedFileDao on the first getStatsDao call under the lock and returns it to
 * every later caller; unlike CachedDaoRegistry, it does not call open() on it here.
 */
package app.billing.prefs;

import app.cache.store2.SortedFileDao;

import net.dalvebex.db.DatabaseProvider;

/**
 * Lazy initializer
 */
public class LazyDaoProvider implements DaoProvider {

    public final DatabaseProvider factory;
    public final Object lock = new Object();

    public StatsDao statsDao;

    public LazyDaoProvider(DatabaseProvider daoFactory) {
        factory = daoFactory;
    }

    @Override
    public StatsDao getStatsDao() {
        StatsDao dao;
        synchronized (lock) {
            // Create if null
            if (statsDao == null) {
                statsDao = new SortedFileDao(factory);
            }
            dao = statsDao;
        }
        return dao;
    }
}
