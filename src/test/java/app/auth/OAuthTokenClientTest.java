package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.logging.JavaLogBackend;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.vas.VasServerStandIn;

/**
 * The carrier billing calls rest on the OAuth token: fetched from the token address with a POST of
 * the client credentials, then reused until it expires.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthTokenClientTest {

    private VasServerStandIn vas;

    @Before
    public void setUp() throws Exception {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
        vas = VasServerStandIn.start();
    }

    @After
    public void tearDown() {
        vas.close();
    }

    @Test
    public void tokenIsFetchedOnceAndReused() throws Exception {
        OAuthTokenClient client = new OAuthTokenClient("client", "secret", new URL(vas.url("/token")), false);

        String token = client.getAccessToken();

        assertFalse(token.isEmpty());
        assertEquals(token, client.getAccessToken());
        assertEquals(1, vas.callCount("/token"));
    }
}
