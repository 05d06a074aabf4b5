/*
 * Opens the SQLite database described by a DatabaseSchema and keeps its tables in line with that
 * schema. SQLiteOpenHelper calls onCreate or onUpgrade, which wrap the raw database in a
 * SqliteStore, let the schema create or upgrade the tables, and then run checkDatabase.
 * checkDatabase drops and recreates every table when the schema reports the database invalid, so
 * that path discards stored rows. onError runs the same check when an error message mentions a
 * missing column. A checked java.sql.SQLException from schema work is turned into an unchecked
 * exception, since these methods declare no checked exceptions.
 */
package app.billing.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.billing.product.DeviceInfo;
import app.cache.store2.DatabaseSchema;
import net.dalvebex.db.Database;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public class DatabaseHelper extends SQLiteOpenHelper implements ErrorHandler {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(DatabaseHelper.class.getSimpleName());
    public final DatabaseSchema schema;
    public final DeviceInfo connector;

    public DatabaseHelper(Context context, DatabaseSchema schema, DeviceInfo connector) {
        // File name and version both come from the schema; a schema version higher than the stored
        // one makes SQLiteOpenHelper call onUpgrade.
        super(context, schema.getDatabaseFilename(), null, schema.getDatabaseVersion());
        this.schema = schema;
        this.connector = connector;
    }

    @Override
    public void onError(Database db, Exception e) {
        if (e != null && e.getMessage() != null) {
            // Errors whose message mentions "alter table" are ignored, and so are errors matching
            // neither check or carrying no message.
            if (e.getMessage().contains("alter table")) {
                return;
            }
            // A missing column means the schema is out of date, so verify it
            if (e.getMessage().contains("no such column")) {
                LOG.error("SQLiteDatabaseOpenHelper.onException() " + e.getMessage(), e);
                this.checkDatabase(db);
            }
        }
    }

    public final void checkDatabase(Database db) {
        try {
            if (this.schema.isValid(db)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("SQLiteDatabaseOpenHelper.checkDatabase() Database is valid");
                }
            } else {
                LOG.error("SQLiteDatabaseOpenHelper.checkDatabase() Database is NOT valid. Dropping all tables and recreating");
                this.schema.dropTables(db);
                this.schema.createTables(db);
            }

        } catch (java.sql.SQLException e) {
            // Rethrows the underlying Android SQLException when there is one, so callers see the
            // platform error; any other cause is wrapped in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof android.database.SQLException) {
                throw (android.database.SQLException) cause;
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.info("Creating database: {}", this.schema.getDatabaseName());

        // Wraps the raw database so the schema code can run against the same Database type that
        // checkDatabase takes.
        SqliteStore store = new SqliteStore(db, this.connector, null);

        try {
            this.schema.createTables(store);
        } catch (java.sql.SQLException e) {
            Throwable cause = e.getCause();
            if (cause instanceof android.database.SQLException) {
                throw (android.database.SQLException) cause;
            } else {
                throw new RuntimeException(e);
            }
        }

        // Validates right after creation; an invalid result here drops and recreates the tables
        // that were just made.
        this.checkDatabase(store);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.warn("Upgrading database: name={}, oldVersion={}, newVersion={}", this.schema.getDatabaseName(), oldVersion, newVersion);

        SqliteStore store = new SqliteStore(db, this.connector, null);

        try {
            this.schema.upgrade(store, oldVersion, newVersion);
        } catch (java.sql.SQLException e) {
            Throwable cause = e.getCause();
            if (cause instanceof android.database.SQLException) {
                throw (android.database.SQLException) cause;
            } else {
                throw new RuntimeException(e);
            }
        }

        // Checks after the upgrade, so a schema that the upgrade left invalid is rebuilt from
        // scratch.
        this.checkDatabase(store);
    }
}
