/*
 * Builds one BlacklistDao on the first getSettingsDao call while holding the lock, so concurrent
 * first calls share it, and returns that instance afterwards; open() is not called here.
 */
package app.billing.prefs;

import app.cache.store2.BlacklistDao;

import net.dalvebex.db.DatabaseProvider;

/**
 * Lazy initializer
 */
public class LazyMetaDaoProvider implements SettingsDaoProvider {

    public final DatabaseProvider factory;
    public final Object lock = new Object();

    public SettingsDao meta;

    public LazyMetaDaoProvider(DatabaseProvider daoFactory) {
        factory = daoFactory;
    }

    @Override
    public SettingsDao getSettingsDao() {
        SettingsDao dao;
        synchronized (lock) {
            // Create if null
            if (meta == null) {
                meta = new BlacklistDao(factory);
            }
            dao = meta;
        }
        return dao;
    }
}
