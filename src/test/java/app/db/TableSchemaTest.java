package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import app.core.data.local.db.DbTable;
import app.db.blacklist.BlacklistSettingsTable;
import app.db.blacklist.BlacklistTable;
import app.db.blacklist.BlacklistedDomainsSeenTable;
import app.db.blacklist.BlockedItemsTable;
import app.core.traffic.data.schema.usage.NetworkAccessPointColumns;
import app.core.traffic.data.schema.usage.ProductColumns;
import app.db.cache.CacheDateTable;
import app.db.cache.CacheUsageTable;
import app.db.usage.DomainStatisticTable;
import app.db.usage.DomainStatTable;
import app.db.usage.NvpairTable;
import app.db.usage.ResourceStatisticTable;
import app.db.usage.MonthlyStatisticsTable;
import app.db.usage.ResponseHashRequestTable;
import app.db.usage.ResponseHashTable;
import app.db.usage.ServerQuotaTrackingTable;
import app.db.usage.UserStatisticsTable;
import app.db.usage.WifiDeadZonesTable;
import app.db.usage.WifiSessionCountTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The schema tables are created the way the database definitions do it: the table's create
 * statement, then its indexes, then its seed rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TableSchemaTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        db = SQLiteDatabase.create(null);
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    @After
    public void close() {
        db.close();
    }

    private void create(DbTable table) {
        db.execSQL(table.toString());
        if (table.getIndexes() != null) {
            for (String sql : table.getIndexes()) {
                db.execSQL(sql);
            }
        }
        if (table.getInitializations() != null) {
            for (String sql : table.getInitializations()) {
                db.execSQL(sql);
            }
        }
    }

    private long count(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void everyTableIsCreatedWithItsIndexesAndSeedRows() {
        DbTable[] tables = {
            new BlacklistTable(), new BlacklistSettingsTable(), new BlockedItemsTable(),
            new BlacklistedDomainsSeenTable(), new UserStatisticsTable(), new WifiSessionCountTable(),
            new WifiDeadZonesTable(), new ResourceStatisticTable(), new ServerQuotaTrackingTable(),
            new ResponseHashTable(), new ResponseHashRequestTable(), new DomainStatisticTable(), new DomainStatTable(),
            new MonthlyStatisticsTable(), new NvpairTable(), new CacheUsageTable(), new CacheDateTable(),
            new app.core.agent.storage.schema.usage.UsageColumns(), new ProductColumns(), new NetworkAccessPointColumns()
        };
        for (DbTable table : tables) {
            create(table);
        }

        assertEquals(3, count("select count(*) from blacklist_settings"));
        assertEquals(0, count("select value from blacklist_settings where name = 'working_file_position'"));
        assertEquals(1, count("select count(*) from server_quota_tracking where quota_remaining = 0"));
        assertEquals(6, count("select count(*) from sqlite_master where type = 'index' and tbl_name = 'user_statistics'"));
    }

    @Test
    public void requestRowsMayOnlyReferToAnExistingResponseHash() {
        create(new ResponseHashTable());
        create(new ResponseHashRequestTable());

        db.execSQL("insert into response_hash_request (request_url, request_headers, hash_id) values ('u', 'h', null)");
        try {
            db.execSQL("insert into response_hash_request (request_url, request_headers, hash_id) values ('u', 'h', 42)");
            fail("a hash_id with no response_hash row was accepted");
        } catch (SQLiteConstraintException expected) {
            // the foreign key holds
        }
        try {
            db.execSQL("insert into response_hash (account_uid, response_hash) values (1, 'x')");
            fail("a response_hash row without its size was accepted");
        } catch (SQLiteConstraintException expected) {
            // response_size is not null
        }
    }
}
