package agent.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.dns.resolver.TunCaptureTest;
import app.start.StartTest;
import app.vpn.control.ProtectionService;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.VpnCacheService;

import app.auth2.AbstractAuthSyncService;
import app.settings.SettingKey;

import com.velledex.common.config.MoboConfigInstance;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The started agent fetches its console tasks (the stand-in hands out one
 * agentUtil task with config sync, blacklist, clear cache, client context, realms and the global
 * enable kill switch), runs each and posts every result back with the transaction id.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTasksTest {
    private AgentStart agent;

    @Before
    public void setUp() throws Exception {
        agent = new AgentStart();
    }

    @After
    public void tearDown() {
        agent.stop();
    }

    private static String result(String results, String task) {
        int at = results.indexOf("<taskType>" + task + "</taskType>");
        assertTrue(task + " has no result: " + results, at >= 0);
        return results.substring(at, results.indexOf("</com.velledex", at));
    }

    /** A task missing a parameter is answered MISCONFIGURED and the tasks after it still run. */
    @Test
    public void aMisconfiguredTaskLeavesTheOthersRunning() throws Exception {
        agent.console.queueAgentMessage("{\"agentConfig\":{\"agentOid\":1001,\"baseGuid\":\"base-1\"},"
                + "\"agentTaskList\":[{\"taskEnum\":\"agentUtil\",\"transactionId\":78,\"agentPluginSettingList\":["
                + "{\"taskType\":\"CLEAR_CACHE\",\"propertyMap\":{\"ACCOUNT_USER\":\"\"}},"
                + "{\"taskType\":\"CLIENT_CONTEXT\",\"propertyMap\":{\"ACCOUNT_ID\":\"acct-9\",\"PARTNER_ID\":\"partner-3\"}}"
                + "]}]}");

        agent.startAgent();

        AgentStart.waitFor("the task results", () -> !agent.console.posts("postLogs").isEmpty());
        String results = agent.console.posts("postLogs").get(0).body;
        assertTrue(result(results, "CLEAR_CACHE").contains("<resultCode>MISCONFIGURED</resultCode>"));
        assertTrue(result(results, "CLIENT_CONTEXT").contains("<resultCode>OK</resultCode>"));
    }

    @Test
    public void runsTheConsoleTasksAndPostsTheirResults() throws Exception {
        String q = "\\\"";
        String blacklistUrl = "http://" + agent.console.getHost() + ":" + agent.console.getPort() + "/lists/bl-1.txt";
        agent.console.serveFile("/lists/bl-1.txt", "bad.example.com\n".getBytes(StandardCharsets.UTF_8));
        agent.console.setYaml(agent.consoleYaml("  maxEventLogQueueSize: 77\n"));
        agent.console.queueAgentMessage("{\"agentConfig\":{\"agentOid\":1001,\"baseGuid\":\"base-1\"},"
                + "\"agentTaskList\":[{\"taskEnum\":\"agentUtil\",\"transactionId\":77,\"agentPluginSettingList\":["
                + "{\"taskType\":\"OVERRIDE_ODB\",\"propertyMap\":{\"CT_JSON\":\"{" + q + "configTemplate" + q + ":{" + q + "encryptCache" + q + ":true}}\"}},"
                + "{\"taskType\":\"BLACKLIST\",\"propertyMap\":{\"BLACKLIST_FILENAMES\":\"[" + q + blacklistUrl + q + "]\"}},"
                + "{\"taskType\":\"CLEAR_CACHE\",\"propertyMap\":{\"ACCOUNT_USER\":\"\",\"ACCOUNT_BASEURL\":\"ALL\"}},"
                + "{\"taskType\":\"CLIENT_CONTEXT\",\"propertyMap\":{\"ACCOUNT_ID\":\"acct-9\",\"PARTNER_ID\":\"partner-3\"}},"
                + "{\"taskType\":\"REALMS_AUTH\",\"propertyMap\":{\"DCP_KEY_REALMS\":\"[{" + q + "realm" + q + ":" + q + "dcp-realm" + q + "}]\"}},"
                + "{\"taskType\":\"GLOBAL_ENABLE\",\"propertyMap\":{\"EX_SETTING\":\"{" + q + "clientGlobalEnable" + q + ":false}\"}}"
                + "]}]}");

        agent.startAgent();

        AgentStart.waitFor("the task results", () -> !agent.console.posts("postLogs").isEmpty());
        String results = agent.console.posts("postLogs").get(0).body;
        for (String task : new String[]{"OVERRIDE_ODB", "BLACKLIST", "CLEAR_CACHE", "CLIENT_CONTEXT", "REALMS_AUTH", "GLOBAL_ENABLE"}) {
            String result = result(results, task);
            assertTrue(result, result.contains("<transactionId>77</transactionId>") && result.contains("<resultCode>OK</resultCode>"));
        }
        // config sync: the owner's YAML was fetched from the console and applied
        assertEquals(1, agent.console.posts("/resourceGroupProperty/yamlFile/" + agent.settings.getStringValue(SettingKey.MMC_OWNER_GUID)).size());
        assertEquals(77, MoboConfigInstance.get().getGlobal().getMaxEventLogQueueSize());
        // blacklist: the listed file is downloaded
        AgentStart.waitFor("the blacklist download", () -> !agent.console.posts("/lists/bl-1.txt").isEmpty());
        // realms: the auths are kept by the agent's auth store
        AbstractAuthSyncService auths = (AbstractAuthSyncService) agent.component.agentFeaturesProvider.get();
        assertEquals("dcp-realm", auths.auths.get(0).getRealm());
        // kill switch: the console disabled the client
        assertTrue(agent.settings.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED));
    }

    /**
     * The console's GLOBAL_ENABLE false disables the client while protection
     * runs: the VPN service stops once (command 112, not re-broadcast) and the launcher takes its
     * client-disabled path, showing the console's message.
     */
    @Test
    public void globalDisableStopsTheVpnOnceAndTheLauncherShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String message = "Disabled by your administrator";
        AgentStart.applyYaml(agent.consoleYaml("  mmcClientDisableMessage: " + message + "\n"));
        agent.console.setYaml(agent.consoleYaml("  mmcClientDisableMessage: " + message + "\n"));
        TunCaptureTest tun = new TunCaptureTest();
        try {
            agent.console.queueAgentMessage("{\"agentConfig\":{\"agentOid\":1001,\"baseGuid\":\"base-1\"},"
                    + "\"agentTaskList\":[{\"taskEnum\":\"agentUtil\",\"transactionId\":78,\"agentPluginSettingList\":["
                    + "{\"taskType\":\"GLOBAL_ENABLE\",\"propertyMap\":{\"EX_SETTING\":\"{\\\"clientGlobalEnable\\\":false}\"}}]}]}");
            // the VPN's start runs the client manager's update, which starts the agent
            VpnCacheService service = tun.startVpn();
            AgentStart.waitFor("the client disabled", () -> agent.settings.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED));
            AgentStart.waitFor("the stop command", () -> {
                shadowOf(Looper.getMainLooper()).idle();
                return service.serviceManagerState.getServiceState() == ProtectionService.ServiceState2.STOPPED;
            });
            assertTrue(shadowOf(service).isStoppedBySelf());
            // counted on a copy, which the synchronized list makes under its lock: background
            // threads still broadcast meanwhile
            assertEquals(1, new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                    .filter(i -> i.getIntExtra(ServiceManager.EXTRA_COMMAND, 0) == ServiceManager.CMD_STOP).count());

            StartTest.startApp(app);
            assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            tun.stop();
        }
    }
}
