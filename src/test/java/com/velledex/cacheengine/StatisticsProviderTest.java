package com.velledex.cacheengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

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
}
