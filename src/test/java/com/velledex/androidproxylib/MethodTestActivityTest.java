package com.velledex.androidproxylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.logging.JavaLogBackend;
import app.reminder.proxy.ViewIds;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The proxy method test screen: the System button selects the system-properties
 * method, Enable sets the proxy from the fields, Show reports it and Disable clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodTestActivityTest {

    @Before
    public void androidPlatform() {
        Platform.setUnitTest(true);
        Platform.setOs(Platform.OperatingSystem.ANDROID);
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @After
    public void clearProxy() {
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        System.clearProperty("http.nonProxyHosts");
    }

    @Test
    public void enablesShowsAndDisablesTheSystemProxy() {
        MethodTestActivity activity = Robolectric.buildActivity(MethodTestActivity.class).setup().get();
        // Editable fields and worded buttons.
        assertTrue(activity.findViewById(ViewIds.editPort) instanceof EditText);
        assertTrue(((TextView) activity.findViewById(ViewIds.btnEnable)).getText().length() > 0);
        activity.findViewById(ViewIds.btnProperties).performClick();
        assertEquals("System", ((TextView) activity.findViewById(ViewIds.textMethod)).getText().toString());

        ((TextView) activity.findViewById(ViewIds.editAddress)).setText("127.0.0.1");
        ((TextView) activity.findViewById(ViewIds.editPort)).setText("8123");
        ((TextView) activity.findViewById(ViewIds.editExclusion)).setText("localhost,10.0.0.1");
        activity.findViewById(ViewIds.btnEnable).performClick();
        assertEquals("System proxy set: 127.0.0.1:8123,localhost,10.0.0.1", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        assertEquals("8123", System.getProperty("http.proxyPort"));
        assertEquals("localhost|10.0.0.1", System.getProperty("http.nonProxyHosts"));

        activity.findViewById(ViewIds.btnShow).performClick();
        assertEquals("127.0.0.1:8123,  localhost|10.0.0.1", ShadowToast.getTextOfLatestToast());

        // A port that is not a number never reaches the method: the parse error is what the toast shows.
        ((TextView) activity.findViewById(ViewIds.editPort)).setText("port");
        activity.findViewById(ViewIds.btnEnable).performClick();
        assertEquals("For input string: \"port\"", ShadowToast.getTextOfLatestToast());
        assertEquals("8123", System.getProperty("http.proxyPort"));

        activity.findViewById(ViewIds.btnDisable).performClick();
        assertEquals("Proxy cleared", ShadowToast.getTextOfLatestToast());
        assertNull(System.getProperty("http.proxyHost"));
    }
}
