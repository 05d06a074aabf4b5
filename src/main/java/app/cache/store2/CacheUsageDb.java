/*
 * Defines the CacheUsage database: file cacheusage.db at schema version 1, with a fixed list of
 * sixteen tables handed to SimpleSQLDatabaseDefinition.
 */
package app.cache.store2;

import app.core.data.local.db.DbTable;
import app.db.cache.CacheDateTable;
import app.db.cache.CacheUsageTable;
import app.db.usage.DomainStatisticTable;
import app.db.usage.DomainStatTable;
import app.db.usage.NvpairTable;
import app.db.usage.ResourceStatisticTable;
import app.db.usage.ResponseHashRequestTable;
import app.db.usage.ResponseHashTable;
import app.db.usage.ServerQuotaTrackingTable;
import app.db.usage.MonthlyStatisticsTable;
import app.db.usage.UserStatisticsTable;
import app.db.usage.WifiDeadZonesTable;
import app.db.usage.WifiSessionCountTable;
import app.core.traffic.data.schema.usage.NetworkAccessPointColumns;
import app.core.traffic.data.schema.usage.ProductColumns;
import net.dalvebex.db.Database;

import java.sql.SQLException;

/**
 * Schema holder for the CacheUsage database: its two cache tables and the usage tables that the
 * DAOs of the DaoRegistry read and write.
 */
public class CacheUsageDb extends SimpleSQLDatabaseDefinition {

	/**
	 * A static array shared by every instance. The constructor passes this exact array to the
	 * superclass.
	 */
	private static final DbTable[] tables = {
			new CacheUsageTable(),
			new CacheDateTable(),
			new UserStatisticsTable(),
			new MonthlyStatisticsTable(),
			new DomainStatisticTable(),
			new DomainStatTable(),
			new ResourceStatisticTable(),
			new ResponseHashTable(),
			new ResponseHashRequestTable(),
			new ServerQuotaTrackingTable(),
			new WifiSessionCountTable(),
			new WifiDeadZonesTable(),
			new NetworkAccessPointColumns(),
			new NvpairTable(),
			new app.core.agent.storage.schema.usage.UsageColumns(),
			new ProductColumns()
	};

	public CacheUsageDb() {
		// Passes the logical name, the file name, the version and the table list to the
		// superclass.
		super("CacheUsage", DB_NAME, DB_VERSION, tables);
	}

	/**
	 * The body is empty, so a version change alters no existing schema. Raising DB_VERSION needs
	 * migration steps added here.
	 */
	@Override
	public void upgrade(Database db, int oldVersion, int newVersion) throws SQLException {
	}

	private static final int DB_VERSION = 1;
	/**
	 * Public so other code can refer to the database file name.
	 */
	public static final String DB_NAME = "cacheusage.db";
}
