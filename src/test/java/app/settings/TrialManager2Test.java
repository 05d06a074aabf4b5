package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.inject.CachePreferences;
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

/**
 * Issue 8, job 5: the trial from the config goes through its phases as their surveys are
 * completed, and counts as expired once its end date has passed.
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
        TrialManager2 trial = new TrialManager2(prefs, null, null, null);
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
    public void aPastEndDateExpiresTheTrial() throws Exception {
        TrialManager2 trial = trialWithEndDate("2000-01-01");

        assertTrue(trial.isTrialActive());
        assertTrue(trial.isExpired());
    }
}
