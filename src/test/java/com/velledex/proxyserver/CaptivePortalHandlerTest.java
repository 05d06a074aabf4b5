package com.velledex.proxyserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.JavaLogBackend;
import app.net.connection.UrlSocketConnector;
import app.net.tls.SecureSocketConnector;
import app.vpn.outside.ProtectingSocketFactory;

import com.sun.net.httpserver.HttpServer;
import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import net.melroro.SocketManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 5: the captive portal check tells open internet (the check URL answers 204) from a portal
 * (the same request gets the portal's login page), against a local HTTP server.
 */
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
}
