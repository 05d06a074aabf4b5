package com.velledex.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.inject.CachePreferences;
import app.inject.PreferencesHolder;
import app.settings.DefaultPreferenceManager;
import app.settings.DefaultPreferenceValidator;
import app.settings.SettingKey;
import app.settings.SettingsProvider;

import com.velledex.common.MoboSdkResponse;

import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Typed configs are written into the settings and read back through ConfigHelper, which
 * answers with its response codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DefaultPreferenceManager prefs;
    private ConfigHelper helper;

    @Before
    public void setUp() throws IOException {
        ShippedConfig.install(tmp.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider defaults = new SettingsProvider();
        prefs = new DefaultPreferenceManager(
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("sdk", Context.MODE_PRIVATE))),
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("sdk_secure", Context.MODE_PRIVATE))),
                defaults, new DefaultPreferenceValidator(defaults));
        // only the settings side is used here; the other parts are not needed for these configs
        helper = new ConfigHelper(prefs, null, null, null, null, null);
    }

    @Test
    public void optimizeConfigIsWrittenToTheSettingsAndReadBack() {
        MoboSdkResponse response = helper.setConfig(new OptimizeConfig("2", true, false, true, false));
        assertEquals(MoboSdkResponse.SUCCESS, response);

        assertEquals("2", prefs.getStringValue(SettingKey.OPTIMIZATION_LEVEL));
        assertTrue(prefs.getBooleanValue(SettingKey.OPTIMIZATION_ROAMING_ONLY));
        assertTrue(prefs.getBooleanValue(SettingKey.ALLOW_WIFI_COMPRESSION));
        OptimizeConfig read = helper.getOptimizeConfig();
        assertEquals("2", read.getLevel());
        assertTrue(read.isRoamingOnly());
        assertFalse(read.isAllowWifiCaching());
    }

    @Test
    public void unsupportedOrIncompleteConfigsAreRefused() {
        assertEquals(MoboSdkResponse.EINVAL, helper.setConfig(new DnsConfig()));

        RegistrationConfig registration = new RegistrationConfig();
        registration.setActivationInput("https://activation.example.invalid/x");
        assertEquals(MoboSdkResponse.EINVAL, helper.setConfig(registration));
    }

    @Test
    public void incompleteManualRegistrationLeavesItsKeyOutOfTheError() {
        RegistrationManualConfig manual = new RegistrationManualConfig(
                "api.example.invalid", "customer", "device", "key-id", "s3cret-key", null);
        try {
            manual.validate();
            fail("a missing key type must be refused");
        } catch (IllegalArgumentException e) {
            assertFalse(e.getMessage().contains("s3cret-key"));
        }
    }
}
