package app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The managed configuration an admin pushes is what the activation step reads; unset keys fall back. */
@RunWith(RobolectricTestRunner.class)
public class ManagedConfigSourceTest {

    @Test
    public void readsTheAdminsRestrictionsAndFallsBackForUnsetKeys() {
        Context context = RuntimeEnvironment.getApplication();
        ManagedConfigSource source = new ManagedConfigSource(context);
        assertNull(source.getString("activation_code", null));

        Bundle restrictions = new Bundle();
        restrictions.putString("activation_code", "A1B2");
        restrictions.putBoolean("hide_ui", true);
        RestrictionsManager rm = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Shadows.shadowOf(rm).setApplicationRestrictions(restrictions);

        assertEquals("A1B2", source.getString("activation_code", null));
        assertTrue(source.getBoolean("hide_ui", false));
        assertEquals("x", source.getString("other", "x"));
    }
}
