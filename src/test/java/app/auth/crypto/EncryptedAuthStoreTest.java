package app.auth.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.auth2.AgentFeatures;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.agent.messaging.model.AgentAuthForClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The realm auths the console sends (RealmsAuthTask) are kept encrypted in the private
 * preferences and read back by refresh, as after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedAuthStoreTest {

    @Test
    public void realmAuthsAreStoredEncryptedAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        AgentFeatures features = component.agentFeaturesProvider.get();
        // the key comes from the device ids that registration with the console leaves
        SettingsStore2 settings = component.settingsStore2Provider.get();
        settings.setLongIfChanged(SettingKey.AOID, 4711L);
        settings.setStringIfChanged(SettingKey.DEVICE_GUID, "guid-1234");

        AgentAuthForClient realm = new AgentAuthForClient();
        realm.setRealm("corp-realm");
        realm.setPropertyMap(Collections.singletonMap("user", (Object) "alice"));
        assertTrue(features.saveAuths(Collections.singletonList(realm)));

        String stored = app.getSharedPreferences("authentication_preference", Context.MODE_PRIVATE)
                .getString("auths", null);
        assertNotNull(stored);
        assertFalse(stored.contains("corp-realm"));
        assertFalse(stored.contains("alice"));

        EncryptedAuthStore store = (EncryptedAuthStore) features;
        store.auths = null;
        features.refresh();
        assertEquals(1, store.auths.size());
        assertEquals("corp-realm", store.auths.get(0).getRealm());
        assertEquals("alice", store.auths.get(0).getPropertyMap().get("user"));
    }
}
