package com.velledex.common.objectstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.history.ShutdownTimes;
import app.identity.ActualPreferences;
import app.inject.CachePreferences;
import app.inject.PreferencesHolder;
import app.settings.DefaultPreferenceManager;
import app.settings.DefaultPreferenceValidator;
import app.settings.SettingKey;
import app.settings.SettingsProvider;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The legacy global preferences are kept as untagged YAML and read back whole; the start and
 * shutdown history keeps the latest times in the settings and tells when shutdowns came too often.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyPreferencesAndHistoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        ShippedConfig.install(tmp.getRoot());
    }

    @Test
    public void preferencesYamlKeepsTheFieldsWithoutTypeTags() throws IOException {
        File file = new File(tmp.getRoot(), "preferences.yml");
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        PreferencesStoreYaml store = new PreferencesStoreYaml(file);
        store.init(global);

        ActualPreferences prefs = store.load();
        prefs.setAgentGuid("agent-1");
        prefs.setAgentOid(42L);
        prefs.incrementDaysActive();
        prefs.setFreshnessLevel(ActualPreferences.FreshnessLevel.ALWAYS_FRESH);
        store.save(prefs);
        // a second init keeps the saved file
        store.init(global);

        ActualPreferences loaded = new PreferencesStoreYaml(file).load();
        assertEquals("agent-1", loaded.getMcag());
        assertEquals(42L, loaded.getAoid());
        assertEquals(1L, loaded.getDaysActive());
        assertEquals(ActualPreferences.FreshnessLevel.ALWAYS_FRESH, loaded.getFreshnessLevel());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(text, text.contains("!!"));
    }

    @Test
    public void shutdownHistoryKeepsTheLatestTimesAndCountsThem() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider defaults = new SettingsProvider();
        DefaultPreferenceManager settings = new DefaultPreferenceManager(
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("history", Context.MODE_PRIVATE))),
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("history_secure", Context.MODE_PRIVATE))),
                defaults, new DefaultPreferenceValidator(defaults));
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        global.setShutdownFrequencyDisableThreshold(3);
        global.setShutdownFrequencyDisablePeriodMillis(60_000);

        ShutdownTimes earlier = new ShutdownTimes(settings);
        long now = System.currentTimeMillis();
        earlier.addTime(now - 120_000);
        earlier.addTime(now - 3_000);
        earlier.addTime(now - 2_000);
        earlier.saveShutdownTimes();
        // only two of them fall within the period
        assertFalse(ShutdownTimes.isExceedMaxShutdownFrequency(settings, global));
        ShutdownTimes.recordShutdown(settings, 10);
        assertTrue(ShutdownTimes.isExceedMaxShutdownFrequency(settings, global));
        assertEquals(4, settings.getStringSetValue(SettingKey.SHUTDOWN_TIMES).size());

        ShutdownTimes.recordShutdown(settings, 2);
        assertEquals(2, settings.getStringSetValue(SettingKey.SHUTDOWN_TIMES).size());
    }
}
