package com.velledex.cacheengine.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.google.firebase.messaging.RemoteMessage;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.console.ManagementConsoleStandIn;

/**
 * A push message reaches the app's messaging service; its task list is
 * handled (an UPDATE_YAML task fetches and applies the YAML it names, a SEND_PR task sends a
 * problem report), and a new push token is
 * stored and sent to the console through the service manager's command.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private ManagementConsoleStandIn console;
    private SettingsStore2 settings;
    private MelvinorFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        console = new ManagementConsoleStandIn();
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        settings = component.settingsStore2Provider.get();
        ShippedConfig.ageMergedFile();
        String yml = "global:\n  useSSL: false\n  managementConsolePort: " + console.getPort() + "\n";
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
        settings.setStringValue(SettingKey.MMC_ADDRESS, console.getHost());
        service = Robolectric.buildService(MelvinorFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        console.stop();
    }

    @Test
    public void pushedTaskListAppliesTheYamlAndSendsTheReport() throws Exception {
        settings.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-3");
        settings.setBooleanValue(SettingKey.PROBLEM_REPORT_SSL, false);
        settings.setStringValue(SettingKey.ADMIN_URL, console.getHost() + ":" + console.getPort());
        ShippedConfig.ageMergedFile();
        console.serveFile("/push/partner.yml", ("global:\n  useSSL: false\n  managementConsolePort: " + console.getPort()
                + "\n  maxEventLogQueueSize: 55\n").getBytes(StandardCharsets.UTF_8));
        String url = "http://" + console.getHost() + ":" + console.getPort() + "/push/partner.yml";

        service.onMessageReceived(new RemoteMessage.Builder("agent@push")
                .addData("TASK_LIST", "[{\"UPDATE_YAML\":\"" + url + "\"},"
                        + "{\"SEND_PR\":{\"description\":\"Pushed PR for %AGENT_GUID%\"}}]")
                .addData("IS_TRANSACTIONAL", "true")
                .build());

        assertEquals(1, console.posts("/push/partner.yml").size());
        assertEquals(55, MoboConfigInstance.get().getGlobal().getMaxEventLogQueueSize());
        // the SEND_PR task sends a silent problem report, its GUID placeholder filled in
        ManagementConsoleStandIn.Post report = console.posts("/problem/report/").get(0);
        assertTrue(new String(report.rawBody, StandardCharsets.ISO_8859_1).contains("Pushed PR for agent-guid-3"));
    }

    @Test
    public void newTokenIsStoredAndSentToTheConsole() throws Exception {
        settings.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-7");

        service.onNewToken("push-token-1");
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 100 && console.posts("fcmToken").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("push-token-1", settings.getStringValue(SettingKey.FCM_TOKEN));
        ManagementConsoleStandIn.Post sent = console.posts("fcmToken").get(0);
        assertEquals("agent-guid-7", sent.headers.get("agentGuid"));
        assertTrue(sent.body, sent.body.contains("push-token-1"));
    }
}
