package app.cache.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.JavaLogBackend;

import com.velledex.common.config.ShippedConfig;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import dns.transport.Headers;
import dns.transport.HttpDate;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.NoOpTransport;
import dns.transport.ResponseCallback;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules the cache rests on: a cached 200 is
 * answered as 304 Not Modified on revalidation, and a no-cache field list keeps those headers out
 * of the cache.
 */
public class CacheRevalidationRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void logger() {
        Platform.setUnitTest(true);
        Platform.setOs(Platform.OperatingSystem.ANDROID);
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @Test
    public void cachedOkBecomesNotModifiedAndOtherStatusesPassThrough() throws Exception {
        HttpResponse cached = new HttpResponse("HTTP/1.1 200 OK\r\nETag: \"v1\"\r\nContent-Length: 2\r\n\r\nhi");
        HttpResponse answer = new NotModifiedResponse(cached);
        assertEquals(304, answer.getStatusLine().getStatusCode());
        assertEquals("Not Modified", answer.getStatusLine().getReason());
        assertEquals("\"v1\"", answer.getHeaders().getFirst(Headers.Name2.ETAG));

        HttpResponse missing = new HttpResponse("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n");
        assertEquals(404, new NotModifiedResponse(missing).getStatusLine().getStatusCode());
    }

    @Test
    public void noCacheDirectives() throws Exception {
        CacheControlParser bare = new CacheControlParser(
                new HttpResponse("HTTP/1.1 200 OK\r\nCache-Control: max-age=60, no-cache\r\n\r\n"));
        assertTrue(bare.isNoCache());

        CacheControlParser fields = new CacheControlParser(
                new HttpResponse("HTTP/1.1 200 OK\r\nCache-Control: no-cache=\"Set-Cookie\"\r\n\r\n"));
        assertFalse(fields.isNoCache());
        assertEquals(Collections.singletonList("Set-Cookie"), fields.getNoCacheFields());
    }

    /** A request's max-age=0 makes a cached copy stale even when the response has an s-maxage. */
    @Test
    public void requestMaxAgeZeroOutweighsResponseSMaxAge() throws Exception {
        ShippedConfig.install(folder.getRoot());
        HttpRequest2 request = new HttpRequest2("GET http://example.com/ HTTP/1.1\r\nHost: example.com\r\nCache-Control: max-age=0\r\n\r\n");
        HttpResponse cached = new HttpResponse("HTTP/1.1 200 OK\r\nCache-Control: s-maxage=3600\r\nContent-Length: 0\r\n\r\n");
        ResponseFreshness freshness = new ResponseFreshness(request, cached, new CacheControlFlags(0),
                System.currentTimeMillis(), null, "http://example.com/", null, null, true, null);
        assertFalse(freshness.isCacheable());
    }

    /** A response with neither Content-Length nor chunked encoding ends with its stream. */
    @Test
    public void bodyWithoutLengthEndsWithTheStream() throws Exception {
        HttpResponse response = new HttpResponse();
        assertTrue(response.parseIncremental(new ByteArrayInputStream("HTTP/1.1 200 OK\r\n\r\nhello"
                .getBytes(StandardCharsets.US_ASCII)), MoboLogger.INSTANCE.getLogger("test"), NoOpTransport.INSTANCE, null));
        assertEquals("hello", response.getBodyString());
    }

    /** A body that comes over several reads after the headers reports the headers once. */
    @Test
    public void headersAreReportedOnceWhenTheBodyComesInParts() throws Exception {
        HttpResponse response = new HttpResponse();
        int[] headerCalls = {0};
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onHeadersParsed(HttpResponse httpResponse) {
                headerCalls[0]++;
            }

            @Override
            public void onBodyProgress(HttpResponse r, int bytesProcessed) {
            }
        };
        for (String part : new String[] {"HTTP/1.1 200 OK\r\nContent-Length: 6\r\n\r\nab", "cd", "ef"}) {
            response.parseIncremental(new ByteArrayInputStream(part.getBytes(StandardCharsets.US_ASCII)),
                    MoboLogger.INSTANCE.getLogger("test"), NoOpTransport.INSTANCE, callback);
        }
        assertTrue(response.isComplete());
        assertEquals("abcdef", response.getBodyString());
        assertEquals(1, headerCalls[0]);
    }

    /** HTTP dates are read and written in English whatever the default locale. */
    @Test
    public void httpDatesStayEnglishUnderAnotherLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // a new thread, as each thread keeps the date format it built first
            FutureTask<String> roundTrip = new FutureTask<>(() ->
                    HttpDate.formatHttpDate(HttpDate.parseHttpDate("Sun, 06 Nov 1994 08:49:37 GMT")));
            new Thread(roundTrip).start();
            assertEquals("Sun, 6 Nov 1994 08:49:37 GMT", roundTrip.get());
        } finally {
            Locale.setDefault(before);
        }
    }
}
