package com.velledex.proxyserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.logging.JavaLogBackend;
import app.net.connection.LocalProxyTest;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.BondingManager;
import app.net.connection.UrlSocketConnector;
import app.net.tls.SecureSocketConnector;
import app.vpn.outside.ProtectingSocketFactory;

import com.sun.net.httpserver.HttpServer;
import com.velledex.cacheengine.manager.CaptivePortalCheckTaskService;
import com.velledex.cacheengine.wifibonding.CaptivePortalHandlerActivity;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import net.melroro.SocketManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The captive portal check tells open internet (the check URL answers 204) from a portal
 * (the same request gets the portal's login page), against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptivePortalHandlerTest {

    private HttpServer origin;
    private String base;

    @Before
    public void startOrigin() throws Exception {
        Platform.setUnitTest(true);
        Platform.setOs(Platform.OperatingSystem.ANDROID);
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());

        origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        origin.createContext("/portal", exchange -> {
            byte[] page = "<html><form action=\"/login\">Sign in to the hotspot</form></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        origin.start();
        base = "http://127.0.0.1:" + origin.getAddress().getPort();

        // The program's connector, with plain (unprotected) sockets instead of a network-bound factory.
        CaptivePortalHandler.init(new UrlSocketConnector() {
            @Override
            public SecureSocketConnector.SocketHooks createSocketFactory() {
                return new ProtectingSocketFactory((SocketManager) null);
            }
        });
    }

    @After
    public void stopOrigin() {
        origin.stop(0);
    }

    @Test
    public void tellsAPortalFromOpenInternet() throws Exception {
        assertFalse(CaptivePortalHandler.isCaptivePortal(
                new GlobalConfig.CaptivePortalCheckConfig(base + "/generate_204", null, 204, null)));
        assertTrue(CaptivePortalHandler.isCaptivePortal(
                new GlobalConfig.CaptivePortalCheckConfig(base + "/portal", null, 204, null)));
    }

    /**
     * On a Wi-Fi network behind a portal, the app's own check (the service
     * the app starts for it) raises the captive-portal notification, the dialog's "no" keeps this
     * Wi-Fi out while captive, and once signed in the check reports the end (command 119) and
     * clears the notification.
     */
    @Test
    public void portalCheckRaisesAndClearsItsNotificationAndTheChoiceHolds() throws Exception {
        AtomicBoolean signedIn = new AtomicBoolean();
        origin.createContext("/hotspot", exchange -> {
            byte[] page = signedIn.get() ? new byte[0] : "<html>Sign in</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signedIn.get() ? 204 : 200, signedIn.get() ? -1 : page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).addNetwork(cm.getActiveNetwork(), wifi);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        global.setCaptivePortalChecks(new GlobalConfig.CaptivePortalCheckConfig[] {
                new GlobalConfig.CaptivePortalCheckConfig(base + "/hotspot", null, 204, null)});
        global.setInternalDcpPollingDelay(100);
        int proxyPort;
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        ServiceController<LocalProxyTest.ProxyModeService> service = LocalProxyTest.startProxyMode(proxyPort);
        try {
            // a paid user with the Wi-Fi bonding feature (double tap) on: settings reach the engine
            SettingsStore2 settings = service.get().moboSharedPrefs;
            settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
            settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_BOND, true);
            settings.setBooleanValue(SettingKey.DOUBLE_TAP, true);
            AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
            BondingManager paths = (BondingManager) component.connectionManagerProvider.get();
            long deadline = System.currentTimeMillis() + 20_000;
            while (!paths.isConnected() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            CaptivePortalCheckTaskService check = Robolectric.buildService(CaptivePortalCheckTaskService.class)
                    .create().get();
            Thread checking = new Thread(() -> check.onHandleIntent(new Intent()));
            checking.start();
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            while (shadowOf(notifications).getNotification(1989) == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("no captive-portal notification", shadowOf(notifications).getNotification(1989));

            Robolectric.buildActivity(CaptivePortalHandlerActivity.class).setup().get().warningDialog
                    .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Boolean.FALSE, paths.wifiAllowedWhileCaptive);

            signedIn.set(true);
            checking.join(20_000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(sent -> sent.getIntExtra("com.velledex.cacheengine.command", 0) == 119));
            assertNull(shadowOf(notifications).getNotification(1989));
        } finally {
            service.get().stopProxy();
        }
    }
}
