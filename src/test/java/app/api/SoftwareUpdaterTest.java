package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.inject.CachePreferences;
import app.inject.PreferencesHolder;
import app.settings.DefaultPreferenceManager;
import app.settings.DefaultPreferenceValidator;
import app.settings.SettingKey;
import app.settings.SettingsProvider;
import app.settings.Version;

import com.velledex.common.config.ShippedConfig;
import com.velledex.utilities.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.console.ManagementConsoleStandIn;

/**
 * The software update check reads the latest version for the owner from the
 * download URL the settings name (here the console stand-in on the loopback interface).
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdaterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ManagementConsoleStandIn console;
    private DefaultPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        ShippedConfig.install(tmp.getRoot());
        Platform.setCurrentVersion("3.0.0.100");
        console = new ManagementConsoleStandIn();
        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider defaults = new SettingsProvider();
        prefs = new DefaultPreferenceManager(
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("main_settings", Context.MODE_PRIVATE))),
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("secure_settings", Context.MODE_PRIVATE))),
                defaults, new DefaultPreferenceValidator(defaults));
    }

    @After
    public void tearDown() {
        console.stop();
    }

    @Test
    public void readsTheLatestVersionForTheOwner() throws Exception {
        console.setLatestVersion("3.1.2.7\n");
        prefs.setStringValue(SettingKey.DOWNLOAD_URL, "http://" + console.getHost() + ":" + console.getPort() + "/download/");

        Version latest = SoftwareUpdater.INSTANCE.fetchLatestVersionForOwner("owner-1", prefs);

        assertEquals("3.1.2.7", latest.toString());
        assertTrue(latest.isGreaterThan(SoftwareUpdater.INSTANCE.currentVersion));
        assertEquals(1, console.posts("/download/ver/owner-1").size());
    }

    @Test
    public void noDownloadUrlMeansNoCheck() throws Exception {
        prefs.setStringValue(SettingKey.DOWNLOAD_URL, "");
        try {
            SoftwareUpdater.INSTANCE.fetchLatestVersionForOwner("owner-1", prefs);
            assertFalse("an empty download URL must not be fetched", true);
        } catch (com.velledex.utilities.exceptions.NotFoundException expected) {
            assertTrue(console.posts().isEmpty());
        }
    }
}
