package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.resources.ViewIds;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.support.ProblemReportSharer;

import com.velledex.cacheengine.app.misc.SendSupportRequestActivity;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.console.ManagementConsoleStandIn;

/**
 * A problem report is built with its error zip and sent, as the support screen
 * does, to the report endpoint the ADMIN_URL setting names (the console stand-in); the email share
 * path builds its send intent with the zip.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportTest {
    private ManagementConsoleStandIn console;
    private AppComponent component;
    private SettingsStore2 settings;

    @Before
    public void setUp() throws Exception {
        console = new ManagementConsoleStandIn();
        Application app = RuntimeEnvironment.getApplication();
        component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        settings = component.settingsStore2Provider.get();
        settings.setBooleanValue(SettingKey.PROBLEM_REPORT_SSL, false);
        settings.setStringValue(SettingKey.ADMIN_URL, console.getHost() + ":" + console.getPort());
        settings.setStringValue(SettingKey.MMC_OWNER_GUID, "owner-guid-1");
        settings.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-1");
    }

    @After
    public void tearDown() {
        console.stop();
    }

    @Test
    public void reportWithItsErrorZipGoesToTheReportEndpoint() throws Exception {
        ProblemReports.ProblemReportData data = ProblemReports.buildReportData(true, false, "Ann", "ann@example.com",
                "The app stopped", "steps", component.storeManagerProvider.get(), component.problemReportHostProvider.get(), settings);

        OperationStatus status = ProblemReports.sendReport(data, null, component.problemReporterSubmitterProvider.get(),
                settings, null, null, true, null);

        assertEquals(OperationStatus.SUCCESS, status);
        assertEquals("SUCCESS", settings.getStringValue(SettingKey.LAST_PR_RESULT));
        ManagementConsoleStandIn.Post report = console.posts("/problem/report/owner-guid-1/agent-guid-1").get(0);
        String body = new String(report.rawBody, StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"desc\"") && body.contains("The app stopped"));
        assertTrue(body.contains("name=\"errorzip\"; filename=\"errorzip.zip\""));
    }

    @Test
    public void emailSharePathBuildsTheSendIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        ProblemReportSharer.shareProblemReport(app, component.vpnBaseProvider.get(), component.storeManagerProvider.get(),
                component.problemReportHostProvider.get(), settings);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dish.secure.fileprovider", zip.getAuthority());
        assertEquals(MoboConfigInstance.get().getGlobal().getProblemReportConfig().getRecipientEmailAddress(),
                send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * While traffic is redirected, the support screen hands its report to the service (command
     * 512 with the report), and the service sends it to the report endpoint.
     */
    @Test
    public void reportHandedToTheServiceIsSent() throws Exception {
        // traffic redirected, as a running protection service reports it
        component.protectionServiceProvider.get().updateNetworkTrafficState(NetworkTrafficRedirectingState.STARTED);
        Application app = RuntimeEnvironment.getApplication();
        SendSupportRequestActivity form = Robolectric.buildActivity(SendSupportRequestActivity.class,
                new Intent(app, SendSupportRequestActivity.class)).setup().get();
        ((EditText) form.findViewById(ViewIds.editName)).setText("Ann");
        ((EditText) form.findViewById(ViewIds.editEmail)).setText("ann@example.com");
        ((EditText) form.findViewById(ViewIds.editDescription)).setText("Pages stall");
        ((EditText) form.findViewById(ViewIds.editMoreInfo)).setText("since Monday");
        form.findViewById(ViewIds.btnSubmit).performClick();

        long deadline = System.currentTimeMillis() + 20_000;
        while (console.posts("/problem/report/owner-guid-1/agent-guid-1").isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ManagementConsoleStandIn.Post report = console.posts("/problem/report/owner-guid-1/agent-guid-1").get(0);
        assertTrue(new String(report.rawBody, StandardCharsets.ISO_8859_1).contains("Pages stall"));
    }
}
