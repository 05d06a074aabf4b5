package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.cache.vpn.AppComponent;
import app.inject.AppModule;
import app.inject.CachePreferences;
import app.inject.MelvinorContextHolder;
import app.inject.PreferencesHolder;

import com.velledex.common.config.ShippedConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings are read with their typed defaults (which come from the loaded config) and
 * written to SharedPreferences; sensitive keys live in the secure store; the virtual keys are
 * answered by their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultPreferenceManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SharedPreferences main;
    private SharedPreferences secure;

    @Before
    public void setUp() throws IOException {
        ShippedConfig.install(tmp.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        main = context.getSharedPreferences("main_settings", Context.MODE_PRIVATE);
        secure = context.getSharedPreferences("secure_settings", Context.MODE_PRIVATE);
    }

    private DefaultPreferenceManager newManager() {
        SettingsProvider defaults = new SettingsProvider();
        return new DefaultPreferenceManager(new CachePreferences(new PreferencesHolder(main)),
                new CachePreferences(new PreferencesHolder(secure)), defaults, new DefaultPreferenceValidator(defaults));
    }

    @Test
    public void readsTypedDefaultsAndKeepsWrites() {
        DefaultPreferenceManager prefs = newManager();

        // the default comes from the config (GlobalConfig.serverRegion)
        assertEquals(ServerRegion.AUTO.toString(), prefs.getStringValue(SettingKey.DCP_SERVER_REGION));
        assertTrue(prefs.setStringValue(SettingKey.DCP_SERVER_REGION, ServerRegion.EU.toString()));
        assertEquals(ServerRegion.EU.toString(), prefs.getStringValue(SettingKey.DCP_SERVER_REGION));
        assertEquals(ServerRegion.EU.toString(), main.getString(SettingKey.DCP_SERVER_REGION.getKey(), null));

        assertTrue(prefs.setBooleanValue(SettingKey.ALLOW_WIFI_COMPRESSION, true));
        assertTrue(prefs.getBooleanValue(SettingKey.ALLOW_WIFI_COMPRESSION));
    }

    @Test
    public void sensitiveKeysGoToTheSecureStoreAndOldOnesMoveThere() {
        main.edit().putString(SettingKey.PR_EMAIL.getKey(), "old@example.invalid").commit();

        DefaultPreferenceManager prefs = newManager();
        assertFalse(main.contains(SettingKey.PR_EMAIL.getKey()));
        assertEquals("old@example.invalid", prefs.getStringValue(SettingKey.PR_EMAIL));

        prefs.setStringValue(SettingKey.PR_EMAIL, "new@example.invalid");
        assertEquals("new@example.invalid", secure.getString(SettingKey.PR_EMAIL.getKey(), null));
        assertFalse(main.contains(SettingKey.PR_EMAIL.getKey()));
    }

    @Test
    public void aSensitiveSettingSurvivesANewAppInstance() throws InterruptedException {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        // a change of a sensitive key reaches the bus as the other keys' changes do
        BlockingQueue<String> changed = new LinkedBlockingQueue<>();
        component.onSharedPreferenceChangeListenerProvider.get();
        component.eventBusProvider.get().register(new Object() {
            @Subscribe
            public void onEvent(NamedStore event) {
                changed.add(event.getName());
            }
        });
        assertTrue(component.settingsStore2Provider.get().setStringValue(SettingKey.PR_EMAIL, "user@example.invalid"));
        assertEquals(SettingKey.PR_EMAIL.getKey(), changed.poll(10, TimeUnit.SECONDS));

        AppComponent next = (AppComponent) AppComponent.builder()
                .appComponent(new AppModule(RuntimeEnvironment.getApplication())).build();
        assertEquals("user@example.invalid", next.settingsStore2Provider.get().getStringValue(SettingKey.PR_EMAIL));
    }

    @Test
    public void virtualKeysAreAnsweredByTheCallbacks() {
        DefaultPreferenceManager prefs = newManager();
        prefs.setCallbacks(v -> NetworkTrafficRedirectingState.STARTED, v -> Boolean.TRUE);

        assertEquals(NetworkTrafficRedirectingState.STARTED.toString(),
                prefs.getStringValue(SettingKey.NETWORK_TRAFFIC_REDIRECTING_STATE));
        assertTrue(prefs.getBooleanValue(SettingKey.IS_WIFI_PRIVACY_ON));
    }
}
