package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.billing2.SetupWizard;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingsStore2;

import com.velledex.cacheengine.vpn.VpnApplication;
import com.velledex.cacheengine.vpn.VpnMainMoboActivity;
import com.velledex.cacheengine.vpn.VpnSetupWizardActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts from its manifest (Application with its providers and component graph, launcher
 * activity resumed) and routes to the setup wizard on a first run, to home once setup is done.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    public static Intent launcherIntent(Application app) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(info);
        return launcher.setClassName(app, info.activityInfo.name);
    }

    /** Launches the launcher and follows the activities the app starts; returns their classes. */
    public static List<String> startApp(Application app) throws Exception {
        List<String> shown = new ArrayList<>();
        Intent intent = launcherIntent(app);
        for (int hop = 0; hop < 5 && intent != null && intent.getComponent() != null; hop++) {
            shown.add(intent.getComponent().getClassName());
            Activity activity = StartApp.launch(intent);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return shown;
    }

    @Test
    public void firstRunRoutesToSetupWizard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VpnApplication);
        assertTrue(MelvinorContextHolder.INSTANCE.requireContext(app).getComponent() instanceof AppComponent);

        List<String> shown = startApp(app);

        assertEquals(VpnMainMoboActivity.class.getName(), shown.get(0));
        assertTrue(shown.toString(), shown.contains(VpnSetupWizardActivity.class.getName()));
    }

    @Test
    public void setupDoneRoutesToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        SetupWizard.markAllStepsCompleted(settings);

        List<String> shown = startApp(app);

        assertFalse(shown.toString(), shown.contains(VpnSetupWizardActivity.class.getName()));
        assertEquals(VpnMainMoboActivity.class.getName(), shown.get(shown.size() - 1));
    }
}
