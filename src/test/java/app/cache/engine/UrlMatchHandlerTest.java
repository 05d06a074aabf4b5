package app.cache.engine;

import static org.junit.Assert.assertEquals;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.request.OpenCacheRequest;
import app.logging.JavaLogBackend;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The processor that answers whether the URL given in a request's 'url' parameter matches an
 * account.
 */
public class UrlMatchHandlerTest {

    @BeforeClass
    public static void onAndroid() {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @Test
    public void readsTheDecodedUrlParameterOfItsRequest() throws Exception {
        OpenCacheRequest request = new OpenCacheRequest(1L, 2L,
                "http://mobo.local/match?url=http%3A%2F%2Fexample.com%2Fa", null, null,
                "GET /match HTTP/1.1\r\nHost: mobo.local\r\n\r\n", null, 0);
        UrlMatchHandler handler = new UrlMatchHandler(request, null, null);
        assertEquals("http://example.com/a", handler.extractUrlParam());
    }
}
