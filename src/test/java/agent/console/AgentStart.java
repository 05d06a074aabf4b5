package agent.console;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.console.ManagementConsoleStandIn;

/**
 * The agent tests' common start: a device with the phone permission, an IMEI, an Android id and a
 * connected cellular network; the console settings pointing at the stand-in; then the app's own
 * update controller makes and initializes the client manager the way CacheService does.
 */
final class AgentStart {
    final ManagementConsoleStandIn console;
    final AppComponent component;
    final SettingsStore2 settings;

    AgentStart() throws Exception {
        console = new ManagementConsoleStandIn();
        Application app = RuntimeEnvironment.getApplication();
        component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        settings = component.settingsStore2Provider.get();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        // plain HTTP on the stand-in's port
        applyYaml(consoleYaml(""));
        settings.setStringValue(SettingKey.MMC_ADDRESS, console.getHost());
        settings.setStringValue(SettingKey.ADMIN_URL, console.getHost() + ":" + console.getPort());
    }

    String consoleYaml(String more) {
        return "global:\n  useSSL: false\n  managementConsolePort: " + console.getPort() + "\n" + more;
    }

    static void applyYaml(String yml) throws Exception {
        ShippedConfig.ageMergedFile();
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The connection state first (as the connectivity callbacks set it), then tryUpdate. */
    void startAgent() {
        component.abstractConnectionManagerProvider.get().forceUpdate(false);
        assertTrue(component.updateControllerProvider.get().tryUpdate(component.cacheStatusStoreProvider.get(), null, null, null));
    }

    void stop() {
        ManagementConsoleManager manager = component.connectionInfoManagerProvider.get().getConsoleManager();
        if (manager != null) {
            manager.stopThread(2000);
        }
        console.stop();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }
}
