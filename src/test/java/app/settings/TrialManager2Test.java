package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.cache.vpn.AppComponent;
import app.inject.CachePreferences;
import app.inject.MelvinorContextHolder;
import app.inject.PreferencesHolder;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ShippedConfig;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.console.ManagementConsoleStandIn;

/**
 * The trial from the config goes through its phases as their surveys are completed, and counts
 * as expired once its end date has passed or can't be read. A trial report goes out through the
 * app's problem report submitter.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialManager2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DefaultPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        ShippedConfig.install(tmp.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider defaults = new SettingsProvider();
        prefs = new DefaultPreferenceManager(
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("main_settings", Context.MODE_PRIVATE))),
                new CachePreferences(new PreferencesHolder(context.getSharedPreferences("secure_settings", Context.MODE_PRIVATE))),
                defaults, new DefaultPreferenceValidator(defaults));
    }

    private TrialManager2 trialWithEndDate(String endDate) throws Exception {
        MoboConfigInstance.get();
        ShippedConfig.ageMergedFile();
        String yml = "global:\n  trial:\n    enabled: true\n    endDate: \"" + endDate + "\"\n"
                + "    phases:\n      - name: first\n      - name: second\n";
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
        // phases without surveys: nothing is handed to the reminder scheduler
        TrialManager2 trial = new TrialManager2(prefs, null, null, null, null);
        trial.applyConfig(MoboConfigInstance.get());
        return trial;
    }

    @Test
    public void phasesAdvanceUntilTheTrialEnds() throws Exception {
        TrialManager2 trial = trialWithEndDate("2999-01-01");

        assertTrue(trial.isTrialActive());
        assertFalse(trial.isExpired());
        assertEquals("first", trial.getCurrentPhase().getName());
        assertTrue(trial.isTrialEnded());

        trial.setPhaseConfig(trial.getCurrentPhase());
        assertEquals("second", trial.getCurrentPhase().getName());
        assertFalse(trial.canEnterPhase(trial.findPhase("first")));

        trial.setPhaseConfig(trial.getCurrentPhase());
        assertNull(trial.getCurrentPhase());
        assertFalse(trial.isTrialEnded());
    }

    @Test
    public void aPastOrUnreadableEndDateExpiresTheTrial() throws Exception {
        TrialManager2 trial = trialWithEndDate("2000-01-01");

        assertTrue(trial.isTrialActive());
        assertTrue(trial.isExpired());

        // the config refuses such a date when it is loaded; one that reaches the trial ends it
        trial.getTrialConfig().setEndDate("2999-13-45");
        assertTrue(trial.isExpired());
    }

    /** The app's trial takes a pushed end date without a restart. */
    @Test
    public void aPushedEndDateReachesTheAppsTrial() throws Exception {
        TrialManager2 trial = ((AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent()).trialManager2Provider.get();
        trialWithEndDate("2999-01-01");
        assertTrue(trial.isTrialActive());
        assertFalse(trial.isExpired());

        trialWithEndDate("2000-01-01");
        assertTrue(trial.isExpired());
    }

    @Test
    public void theTrialReportGoesOutThroughTheAppsSubmitter() throws Exception {
        ManagementConsoleStandIn console = new ManagementConsoleStandIn();
        try {
            AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                    .requireContext(RuntimeEnvironment.getApplication()).getComponent();
            SettingsStore2 settings = component.settingsStore2Provider.get();
            settings.setBooleanValue(SettingKey.PROBLEM_REPORT_SSL, false);
            settings.setStringValue(SettingKey.ADMIN_URL, console.getHost() + ":" + console.getPort());

            component.trialManager2Provider.get().setTrialKey("Trial: User disabled");

            long until = System.currentTimeMillis() + 20000;
            while (console.posts("/problem/report").isEmpty() && System.currentTimeMillis() < until) {
                Thread.sleep(100);
            }
            String body = new String(console.posts("/problem/report").get(0).rawBody, StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("Trial: User disabled"));
        } finally {
            console.stop();
        }
    }
}
