package com.velledex.cacheengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import app.billing.prefs.DaoRegistry;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.stats.report.SavingsReportTest;

import com.velledex.agent.messaging.model.ConnectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The statistics provider declared in the manifest answers the savings queries from the app's own
 * stores: the totals come back as one row, with the value in its column (a fresh install: none).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsProviderTest {

    public static Cursor query(String report) {
        Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".statistics/" + report);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertNotNull(report, cursor);
        return cursor;
    }

    @Test
    public void totalsComeFromTheAppsStores() {
        Cursor protectedWifis = query("total_wifis_protected");
        assertEquals(1, protectedWifis.getCount());
        assertTrue(protectedWifis.moveToFirst());
        assertEquals(0, protectedWifis.getLong(protectedWifis.getColumnIndexOrThrow("protected_wifis")));

        Cursor forwarded = query("total_bytes_in_out_forwarded");
        assertEquals(1, forwarded.getCount());
        assertTrue(forwarded.moveToFirst());
        assertEquals(0, forwarded.getLong(forwarded.getColumnIndexOrThrow("total_traffic")));
    }
    /** The per-app rows carry the app's domain and its bytes, from usage filed as the app files it. */
    @Test
    public void perAppRowsCarryDomainAndBytes() {
        DaoRegistry daos = ((AppComponent) MelvinorContextHolder.INSTANCE.requireContext(RuntimeEnvironment.getApplication())
                .getComponent()).daoRegistryProvider.get();
        long now = System.currentTimeMillis();
        SavingsReportTest.file(daos,
                SavingsReportTest.request("example.com", "com.example.big", 4000, 400, now - 60_000, ConnectionType.WIFI),
                SavingsReportTest.request("example.com", "com.example.small", 500, 50, now - 30_000, ConnectionType.WIFI));

        Cursor apps = query("weekly");
        assertEquals(2, apps.getCount());
        while (apps.moveToNext()) {
            String app = apps.getString(apps.getColumnIndexOrThrow("source"));
            assertEquals(app, "img.example.com", apps.getString(apps.getColumnIndexOrThrow("domain")));
            assertEquals(app, "com.example.big".equals(app) ? 4400 : 550, apps.getLong(apps.getColumnIndexOrThrow("total_traffic")));
        }
    }
}
