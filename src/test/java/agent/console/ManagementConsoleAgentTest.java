package agent.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.billing.prefs.DaoRegistry;
import app.cache.aggregate.DataUsageAggregator;
import app.cache.aggregate.stat.AggregateStore;
import app.cache.aggregate.stat.StatAggregator;
import app.cache.stats2.ResourceStats;
import app.db.usage.DomainStatisticTable;
import app.settings.SettingKey;
import app.stats.report.TimingSample;

import com.velledex.agent.messaging.model.ConnectionType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.console.ManagementConsoleStandIn;

/**
 * The app's own client manager (MoboAgentService, made by the update
 * controller the way CacheService starts it) starts the ManagementConsoleManager thread, which
 * registers with the console (the stand-in on the loopback interface) and posts its logs, stats,
 * dead zones, access points and Wi-Fi sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagementConsoleAgentTest {
    private AgentStart agent;

    @Before
    public void setUp() throws Exception {
        agent = new AgentStart();
    }

    @After
    public void tearDown() {
        agent.stop();
    }

    @Test
    public void registersAndStoresItsGuids() throws Exception {
        agent.startAgent();

        AgentStart.waitFor("registration", () -> !agent.settings.getStringValue(SettingKey.MMC_AGENT_GUID).isEmpty());
        List<ManagementConsoleStandIn.Post> checkins = agent.console.posts("bootstrapCheckin");
        assertEquals(1, checkins.size());
        assertEquals("", checkins.get(0).headers.get("agentGuid"));
        String agentGuid = agent.settings.getStringValue(SettingKey.MMC_AGENT_GUID);
        AgentStart.waitFor("the agent oid", () -> agent.settings.getLongValue(SettingKey.AOID) == 1001L);
        assertEquals(checkins.get(0).headers.get("ownerGuid"), agent.settings.getStringValue(SettingKey.MMC_OWNER_GUID));
        // the next console call names the agent by the GUID it was given
        AgentStart.waitFor("getAgentMessage", () -> !agent.console.posts("getAgentMessage").isEmpty());
        assertEquals(agentGuid, agent.console.posts("getAgentMessage").get(0).headers.get("agentGuid"));
    }

    @Test
    public void anAccessPointWithoutANetworkNameIsFoundAgain() throws Exception {
        DaoRegistry daos = agent.component.daoRegistryProvider.get();
        long id = daos.getDeviceDao().findDevice("00:11:22:33:44:88", null, "info").getId();
        assertTrue(id > 0);
        assertEquals(id, daos.getDeviceDao().findDevice("00:11:22:33:44:88", null, "info").getId());
    }

    @Test
    public void postsLogsStatsDeadZonesAccessPointsAndWifiSessions() throws Exception {
        AgentStart.applyYaml(agent.consoleYaml("  trackWifiAps: true\n  postWifiSessionsToMmc: true\n  postPhoneNumberToMmc: true\n"));
        agent.settings.setStringValue(SettingKey.STATS_ENABLED, "true");
        agent.settings.setBooleanValue(SettingKey.TRACK_DEAD_ZONES, true);
        DaoRegistry daos = agent.component.daoRegistryProvider.get();
        long daysAgo = System.currentTimeMillis() - 3 * 24 * 3600_000L;
        daos.getPendingDao().open();
        daos.getPendingDao().insertItem("cafe-ssid", "00:11:22:33:44:55", "40.1", "-74.2", "10.0", 2, daysAgo);
        daos.getPendingDao().close();
        // the access point looked up by its BSSID as a newly joined Wi-Fi network does (the DAO
        // as the registry hands it out, no open of the caller's own)
        assertTrue(daos.getDeviceDao().findDevice("00:11:22:33:44:66", "home-ssid", "info").getId() > 0);
        daos.getQueueDao().open();
        daos.getQueueDao().insertEntry("home-ssid", 3, 1, 0, 0, 0, 0, 0, 0, daysAgo);
        daos.getQueueDao().close();
        // today's dead-zone samples as the DNS stats collector hands them to the aggregator: the
        // running agent files them (they are posted once their day is over)
        DataUsageAggregator.INSTANCE.addPendingWifiDeadZone(new TimingSample(true, "lobby-ssid", "00:11:22:33:44:77", 40.5, -74.5, 8.0));
        // traffic the intermediate aggregation has summed (as RequestStatsReporter's passes do)
        StatAggregator pass = new StatAggregator("example.com", false);
        pass.aggregate(Arrays.asList(new ResourceStats("example.com", "com.example.app", "Example", "example.com", "text/html",
                517, 7, 48213, 5, true, true, "etag", false, ConnectionType.WIFI, "agent", false, 200, "region", 443,
                daysAgo, false, 0, 0, 0, 0, 0, 0, 0, false, false, 0, 0, 0, 0, 0, 0, 42, ConnectionType.WIFI, false, 0,
                DomainStatisticTable.BondingMode.WIFI_BONDING_DISABLED, false, false)));
        AggregateStore.INSTANCE.addPendingStats(pass.getPendingStats());

        agent.startAgent();

        AgentStart.waitFor("the posts", () -> !agent.console.posts("postWifiSessions").isEmpty());
        assertTrue(agent.console.posts("postLogs").get(0).body.contains("<agentGuid>" + agent.settings.getStringValue(SettingKey.MMC_AGENT_GUID)));
        String stats = agent.console.posts("postStats").get(0).body;
        assertTrue(stats, stats.contains("\"domain\":\"example.com\"") && stats.contains("\"bytesInTotal\":48213"));
        assertTrue(agent.console.posts("postDeadZones").get(0).body.contains("cafe-ssid"));
        assertTrue(agent.console.posts("postNetworkAccessPoints").get(0).body.contains("00:11:22:33:44:66"));
        assertTrue(agent.console.posts("postWifiSessions").get(0).body.contains("home-ssid"));
        assertEquals("00:11:22:33:44:77", daos.getPendingDao().findItem("lobby-ssid", "00:11:22:33:44:77", "40.5", "-74.5", "8.0", 0, 0).getBssid());
    }
}
