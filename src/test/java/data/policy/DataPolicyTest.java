package data.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.cache.vpn.AppComponent;
import app.inject.CachePreferences;
import app.inject.MelvinorContextHolder;
import app.inject.PreferencesHolder;
import app.settings.DefaultPreferenceManager;
import app.settings.DefaultPreferenceValidator;
import app.settings.SettingKey;
import app.settings.SettingsProvider;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataPolicy decides compression and max compression from the bits of the optimisation
 * level, turns them off outside roaming when optimisation is for roaming only, and lets a
 * whitelist from the config decide per domain once one is configured.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPolicyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DefaultPreferenceManager settings;
    private DataPolicy policy;

    @Before
    public void setUp() throws IOException {
        ShippedConfig.install(tmp.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider defaults = new SettingsProvider();
        settings = new DefaultPreferenceManager(
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("policy", Context.MODE_PRIVATE))),
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("policy_secure", Context.MODE_PRIVATE))),
                defaults, new DefaultPreferenceValidator(defaults));
        policy = DataPolicyFactory.newInstance(settings, name -> {
            throw new NotFoundException(name);
        }, null);
        policy.updateGlobalConfig(MoboConfigInstance.get().getGlobal());
    }

    @Test
    public void levelBitsDecideCompression() {
        settings.setStringValue(SettingKey.OPTIMIZATION_LEVEL, "2");
        assertTrue(policy.isCompressionCapable());
        assertFalse(policy.isMaxCompressionCapable());

        settings.setStringValue(SettingKey.OPTIMIZATION_LEVEL, "6");
        assertTrue(policy.isMaxCompressionCapable());

        settings.setStringValue(SettingKey.OPTIMIZATION_LEVEL, "0");
        assertFalse(policy.isCompressionCapable());
        assertFalse(policy.isAnyCompressionCapable());
    }

    @Test
    public void roamingOnlyTurnsOptimisationOffAtHome() {
        settings.setStringValue(SettingKey.OPTIMIZATION_LEVEL, "2");
        settings.setBooleanValue(SettingKey.OPTIMIZATION_ROAMING_ONLY, true);
        assertEquals("0", policy.getOptimizationLevel());
        assertFalse(policy.isCompressionCapable());

        policy.setRoaming(true);
        assertEquals("2", policy.getOptimizationLevel());
        assertTrue(policy.isCompressionCapable());
    }

    /** The app's policy (its connection gate) answers from a pushed config once it is loaded. */
    @Test
    public void configuredWhitelistDecidesPerDomain() throws IOException {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        DataPolicy policy = (DataPolicy) component.connectionGateProvider.get();
        component.settingsStore2Provider.get().setStringValue(SettingKey.OPTIMIZATION_LEVEL, "2");
        assertTrue(policy.isCompressionEffective(null, "other.example.net", null));

        ShippedConfig.ageMergedFile();
        String whitelist = "global:\n  managementConsoleOwnerGuid: 00000000-0000-0000-0000-000000000001\n"
                + "  optimizeDomainsWhitelist:\n    - domains: [example.org]\n      capabilities: 2\n";
        assertTrue(MoboConfigInstance.applyYaml(whitelist.getBytes(StandardCharsets.UTF_8)));

        assertTrue(policy.isCompressionEffective(null, "www.example.org", null));
        assertFalse(policy.isCompressionEffective(null, "other.example.net", null));
        assertTrue(policy.isCompressionWhitelisted());
        assertFalse(policy.isCachingWhitelisted());
    }
}
