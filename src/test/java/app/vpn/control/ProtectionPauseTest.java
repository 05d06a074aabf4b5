package app.vpn.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingKey;

/**
 * Protection policy: with protection enabled, doze (the service not in the foreground) pauses
 * the VPN (the pause command goes to the service manager) and leaving doze resumes it (the resume
 * command), through the protection service the VPN service is injected with.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionPauseTest {

    @Test
    public void dozePausesAndItsEndResumes() {
        Application app = RuntimeEnvironment.getApplication();
        VpnCacheService service = Robolectric.buildService(VpnCacheService.class).create().get();
        ProtectionService protection = service.serviceManagerState;
        service.moboSharedPrefs.setBooleanValue(SettingKey.ENABLED, true);

        int before = commands(app).size();
        protection.onPauseChanged(true);
        assertTrue(protection.hasRestriction(Constants.ServiceEvent.DOZE_MODE_CHANGE));
        List<Integer> sent = commands(app).subList(before, commands(app).size());
        assertEquals("pause command", Integer.valueOf(113), sent.get(0));

        before = commands(app).size();
        protection.onPauseChanged(false);
        assertFalse(protection.hasRestriction(Constants.ServiceEvent.DOZE_MODE_CHANGE));
        sent = commands(app).subList(before, commands(app).size());
        assertTrue("resume command: " + sent, sent.contains(114));
        assertFalse(sent.contains(113));
    }

    static List<Integer> commands(Application app) {
        List<Integer> commands = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ServiceManager.ACTION_COMMAND.equals(intent.getAction())) {
                commands.add(intent.getIntExtra(ServiceManager.EXTRA_COMMAND, -1));
            }
        }
        return commands;
    }
}
