package app.cache.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.TextView;

import app.resources.ViewIds;
import app.settings.ConnectionStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The detailed stats dialog keeps showing its stats when its activity is re-created.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugDetailsFragmentTest {

    @Test
    public void statsAreShownAgainAfterRecreation() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ConnectionStats stats = new ConnectionStats();
        stats.setHostName("example.com");
        new DebugDetailsFragment(stats, null).show(controller.get().getFragmentManager(), "details");
        controller.get().getFragmentManager().executePendingTransactions();

        controller.recreate();

        FragmentManager fragments = controller.get().getFragmentManager();
        DebugDetailsFragment restored = (DebugDetailsFragment) fragments.findFragmentByTag("details");
        TextView text = restored.getView().findViewById(ViewIds.textView);
        assertTrue(text.getText().toString().startsWith("example.com"));
    }
}
