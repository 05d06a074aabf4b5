package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import agent.console.MmcClient;
import app.codec.JsonParserImpl;
import app.inject.CachePreferences;
import app.inject.PreferencesHolder;
import app.settings.DefaultPreferenceManager;
import app.settings.DefaultPreferenceValidator;
import app.settings.SettingKey;
import app.settings.SettingsProvider;
import app.foreground.UiHelper;

import com.velledex.agent.messaging.model.ClientResult;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.console.ManagementConsoleStandIn;

/**
 * The OTP request and its verification go to the management console (the
 * stand-in on the loopback interface) as requestOtp / verifyOtp client messages, and the
 * console's clientResult is what the client reports.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ManagementConsoleStandIn console;
    private DefaultPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        ShippedConfig.install(tmp.getRoot());
        console = new ManagementConsoleStandIn();
        MoboConfigInstance.get();
        ShippedConfig.ageMergedFile();
        // the console settings of the partner YML point at the stand-in (plain HTTP on its port)
        String yml = "global:\n  useSSL: false\n  managementConsolePort: " + console.getPort() + "\n";
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));

        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider defaults = new SettingsProvider();
        prefs = new DefaultPreferenceManager(
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("main_settings", Context.MODE_PRIVATE))),
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("secure_settings", Context.MODE_PRIVATE))),
                defaults, new DefaultPreferenceValidator(defaults));
        prefs.setStringValue(SettingKey.MMC_ADDRESS, console.getHost());
        prefs.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-1");
        prefs.setStringValue(SettingKey.MSISDN, "5550100123");
    }

    @After
    public void tearDown() {
        console.stop();
    }

    @Test
    public void requestAndVerifyGoToTheConsole() {
        OtpClient otp = new OtpClient(new MmcClient(null, null), prefs, null, new JsonParserImpl(),
                new UiHelper(RuntimeEnvironment.getApplication(), prefs));

        assertEquals(ClientResult.SUCCESSFUL, otp.sendOtpRequest("DISH_APIGEE_MMC"));
        List<ManagementConsoleStandIn.Post> requests = console.posts("requestOtp");
        assertEquals(1, requests.size());
        assertEquals("agent-guid-1", requests.get(0).headers.get("agentGuid"));
        assertTrue(requests.get(0).body.contains("5550100123"));

        // a code the console did not send is refused; the one it sent verifies
        prefs.setStringValue(SettingKey.ACTIVATION_OTP_CODE, "not-the-code");
        assertEquals(ClientResult.NOT_FOUND, otp.sendOtpVerification("verify"));
        String code = console.otpCode("agent-guid-1");
        prefs.setStringValue(SettingKey.ACTIVATION_OTP_CODE, code);
        assertEquals(ClientResult.SUCCESSFUL, otp.sendOtpVerification("verify"));
        assertEquals(2, console.posts("verifyOtp").size());
        assertTrue(console.posts("verifyOtp").get(1).body.contains(code));
    }
}
