/*
 * Opens all SqliteStore instances through one lazily created DatabaseHelper, which serves both as
 * the SQLiteOpenHelper and as the ErrorHandler given to each store.
 */
package app.billing.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.billing.product.DeviceInfo;
import app.cache.store2.DatabaseSchema;

import net.dalvebex.db.Database;
import net.dalvebex.db.DatabaseProvider;

/**
 * SQLite factory
 */
public class SqliteStoreFactory implements DatabaseProvider {

    public final DeviceInfo reporter;
    public final Context context;
    public final DatabaseSchema migrations;

    public final Object lock = new Object();
    public SQLiteOpenHelper openHelper;

    public SqliteStoreFactory(Context appContext, DatabaseSchema sqliteMigrations, DeviceInfo errorReporter) {
        context = appContext;
        migrations = sqliteMigrations;
        reporter = errorReporter;
    }

    @Override
    public Database get() {
        SQLiteOpenHelper sqHelper;
        synchronized (lock) {
            // Created once under the lock, so every store shares a single helper and its
            // migrations.
            if (openHelper == null) {
                openHelper = new DatabaseHelper(context, migrations, reporter);
            }
            sqHelper = openHelper;
        }
        // getWritableDatabase runs outside the lock, and each call returns a new SqliteStore
        // wrapper over the helper's database.
        return new SqliteStore(sqHelper.getWritableDatabase(), reporter, (DatabaseHelper) sqHelper);
    }
}
