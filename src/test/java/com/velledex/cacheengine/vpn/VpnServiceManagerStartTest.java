package com.velledex.cacheengine.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.logging.JavaLogBackend;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.utilities.logging.MoboLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service side of the start: the VPN build's service manager receives command 111 and starts
 * the VPN service that its protection service names.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnServiceManagerStartTest {

    @Before
    public void logging() {
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @Test
    public void command111StartsTheVpnService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent command = new Intent(ServiceManager.ACTION_COMMAND)
                .putExtra(ServiceManager.EXTRA_COMMAND, ServiceManager.CMD_START);

        new VpnServiceManager().onReceive(app, command);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(VpnCacheService.class.getName(), started.getComponent().getClassName());
    }
}
