package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import app.billing2.SetupWizard;
import app.cache.vpn.AppComponent;
import app.cache.vpn.VpnComponent;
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
import org.robolectric.shadows.ShadowVpnService;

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

    /** Launches the launcher and follows the activities the app starts; returns them in order. */
    public static List<Activity> startApp(Application app) throws Exception {
        List<Activity> shown = new ArrayList<>();
        Intent intent = launcherIntent(app);
        for (int hop = 0; hop < 5 && intent != null && intent.getComponent() != null; hop++) {
            Activity activity = StartApp.launch(intent);
            shown.add(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return shown;
    }

    public static List<String> classNames(List<Activity> activities) {
        List<String> names = new ArrayList<>();
        for (Activity activity : activities) {
            names.add(activity.getClass().getName());
        }
        return names;
    }

    @Test
    public void firstRunRoutesToSetupWizard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VpnApplication);
        assertTrue(MelvinorContextHolder.INSTANCE.requireContext(app).getComponent() instanceof VpnComponent);

        List<String> shown = classNames(startApp(app));

        assertEquals(VpnMainMoboActivity.class.getName(), shown.get(0));
        assertEquals(shown.toString(), VpnSetupWizardActivity.class.getName(), shown.get(shown.size() - 1));
    }

    @Test
    public void setupDoneRoutesToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What a finished setup leaves behind: its steps marked done, the VPN consent and the
        // runtime permissions given.
        SettingsStore2 settings = ((AppComponent) ((VpnApplication) app).getComponent()).settingsStore2Provider.get();
        SetupWizard.markAllStepsCompleted(settings);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE);

        List<Activity> shown = startApp(app);

        assertFalse(classNames(shown).toString(), classNames(shown).contains(VpnSetupWizardActivity.class.getName()));
        Activity home = shown.get(shown.size() - 1);
        assertEquals(classNames(shown).toString(), VpnMainMoboActivity.class.getName(), home.getClass().getName());
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(home));
    }
}
