package app.cache.store2;

import app.core.data.local.db.DbTable;
import app.db.cache.CacheDateTable;
import app.db.cache.CacheUsageTable;
import net.dalvebex.db.Database;

import java.sql.SQLException;

/**
 * Schema holder for the CacheUsage database and its two tables.
 */
public class CacheUsageDb extends SimpleSQLDatabaseDefinition {

	private static final DbTable[] tables = {
			new CacheUsageTable(),
			new CacheDateTable()
	};

	public CacheUsageDb() {
		super("CacheUsage", DB_NAME, DB_VERSION, tables);
	}

	/**
	 * There is only version 1, so no migration steps exist yet.
	 */
	@Override
	public void upgrade(Database db, int oldVersion, int newVersion) throws SQLException {
	}

	private static final int DB_VERSION = 1;
	public static final String DB_NAME = "cacheusage.db";
}
