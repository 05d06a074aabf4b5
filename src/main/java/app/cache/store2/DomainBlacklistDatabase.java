/*
 * Declares a blacklist database of four tables at schema version 5 and migrates older files to it.
 * The upgrade steps run inside a Work passed to database.runTask. A file older than version 3 has
 * every table dropped and rebuilt, while a version 3 or 4 file gains only the tables it lacks.
 */
package app.cache.store2;

import app.billing.prefs.Work;
import net.dalvebex.db.Database;
import app.core.data.local.db.DbTable;
import app.db.blacklist.BlacklistSettingsTable;
import app.db.blacklist.BlacklistTable;
import app.db.blacklist.BlacklistedDomainsSeenTable;
import app.db.blacklist.BlockedItemsTable;
import java.sql.SQLException;

public class DomainBlacklistDatabase extends SimpleSQLDatabaseDefinition {
    /**
     * getTables() returns this same array, so both drop loops remove exactly these four tables.
     */
    public static final DbTable[] tables = {
            new BlacklistTable(),
            new BlacklistSettingsTable(),
            new BlockedItemsTable(),
            new BlacklistedDomainsSeenTable()
    };
    public static DbTable[] getTables() { return tables; }

    public DomainBlacklistDatabase() {
        // The 5 must match the last upgrade step below, which targets version 5.
        super("DomainBlacklist", "domainblacklist.db", 5, tables);
    }

    @Override
    public void upgrade(Database database, final int oldVersion, int newVersion) throws SQLException {
        database.runTask(new Work() {
            @Override
            public void execute() throws SQLException {
                // Versions before 3 are rebuilt from scratch and need no further steps
                if (oldVersion < 2) {
                    LOGGER.warn("Applying DB version 2 upgrade");
                    for (DbTable table : getTables()) {
                        try {
                            database.executeStatement("drop table if exists " + table.getTableName());
                        } catch (SQLException e) {
                            LOGGER.error("Error executing statement: " + table.toString(), e);
                            // Rethrowing ends the loop, so createTables is never reached after a
                            // failed drop.
                            throw e;
                        }
                    }
                    createTables(database);
                    // Returning skips the version 5 step, which the full rebuild makes
                    // unnecessary.
                    return;

                } else if (oldVersion < 3) {
                    LOGGER.warn("Applying DB version 3 upgrade");
                    for (DbTable table : getTables()) {
                        try {
                            database.executeStatement("drop table if exists " + table.getTableName());
                        } catch (SQLException e) {
                            LOGGER.error("Error executing statement: " + table.toString(), e);
                            throw e;
                        }
                    }
                    createTables(database);
                    return;

                } else if (oldVersion < 4) {
                    // Only oldVersion 3 reaches this branch; it then falls through to the separate
                    // version 5 check, so a version 3 file gets both BlockedItemsTable and
                    // BlacklistedDomainsSeenTable.
                    LOGGER.warn("Applying DB version 4 upgrade");
                    createTable(database, new BlockedItemsTable());
                }

                // This is a plain if, not an else-if, so it runs for oldVersion 3 and 4;
                // oldVersion 4 creates only BlacklistedDomainsSeenTable.
                if (oldVersion < 5) {
                    LOGGER.warn("Applying DB version 5 upgrade");
                    createTable(database, new BlacklistedDomainsSeenTable());
                }
            }
        });
    }
}
