package com.velledex.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.vpn.VpnCacheService;

import app.cache.vpn.AppComponent;
import app.cache.vpn.OpenLanriLixHandler;
import app.inject.MelvinorContextHolder;
import app.vpn.control.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Network tracking: the running VPN service's PathManager wakes the poller, and each
 * network change the poller sees (command 516) reaches the protection policy and PathManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityPollerTest {

    private static void await(OpenLanriLixHandler handler, int type) throws InterruptedException {
        for (int i = 0; i < 200 && !Integer.valueOf(type).equals(handler.lastNetworkType); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50); // PathManager's start runs on the task scheduler
        }
        assertEquals(Integer.valueOf(type), handler.lastNetworkType);
    }

    @Test
    public void networkChangeReachesTheServiceThroughCommand516() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        VpnCacheService service = Robolectric.buildService(VpnCacheService.class).create().get();
        OpenLanriLixHandler handler = (OpenLanriLixHandler) component.protectionServiceProvider.get();
        PathManager pathManager = (PathManager) service.pathManager;
        // On mobile: PathManager's start wakes the poller, which reports the network.
        await(handler, ConnectivityManager.TYPE_MOBILE);

        // Wi-Fi comes up: the system fires the network callback the poller registered, and the change
        // reaches the handler and PathManager.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Network network = ShadowNetwork.newInstance(7);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        connectivity.addNetwork(network, wifi);
        connectivity.setNetworkCapabilities(network, caps);
        connectivity.setActiveNetworkInfo(wifi);
        for (PendingIntent callback : connectivity.getNetworkCallbackPendingIntents()) {
            if (!shadowOf(callback).isCanceled()) callback.send();
        }
        await(handler, ConnectivityManager.TYPE_WIFI);
        assertEquals(ConnectionType.WIFI, pathManager.connectionType);
    }
}
