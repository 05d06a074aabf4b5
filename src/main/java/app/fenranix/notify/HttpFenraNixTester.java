/*
 * Probes the config's test URL with one uncached GET and calls back only when the config judges
 * the response to be blocked traffic. The work is handed to TaskScheduler.INSTANCE as a Runnable,
 * so the caller gets no result directly. A passed test or any exception ends with a log line and
 * no callback.
 */
package app.fenranix.notify;

import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.api.HttpUtils;
import dns.transport.Headers;
import dns.transport.HttpResponse;
import dns.transport.RequestExecutor;
import app.settings.TaskScheduler;

import org.slf4j.Logger;

public class HttpFenraNixTester implements FenraNixTester {
    /**
     * One header line followed by an empty line, so the block also ends the request headers after
     * Cache-Control: no-cache.
     */
    public static final String NO_CACHE_HEADERS = Headers.Name2.CACHE_CONTROL.toString() + ": no-cache\r\n\r\n";
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(HttpFenraNixTester.class.getSimpleName());

    @Override // app.fenranix.notify.FenraNixTester
    public void testFenraNix(final String packageName, final String appName, final String domain, final FenraNixDetectionConfig config, final SimpleCallbackAPI<?> callback) {
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    if (HttpFenraNixTester.LOG.isDebugEnabled()) {
                        HttpFenraNixTester.LOG.debug("testFenraNix: testing URL " + config.getTestUrl());
                    }
                    // Redirects are not followed, so the first response itself, redirect status
                    // included, is what isFenraNixResponse sees.
                    HttpResponse response = HttpUtils.createRequest("GET", config.getTestUrl(), HttpFenraNixTester.NO_CACHE_HEADERS, null).send(60000L, RequestExecutor.RequestFlag.NO_AUTO_REDIRECT);
                    if (config.isFenraNixResponse(response)) {
                        HttpFenraNixTester.LOG.warn("testFenraNix: detected blocked traffic, notifying for package=" + packageName + " app=" + appName + " domain=" + domain);
                        // The callback receives null; FenraNixHandler ignores the value.
                        callback.callback(null);
                    } else if (HttpFenraNixTester.LOG.isDebugEnabled()) {
                        HttpFenraNixTester.LOG.debug("testFenraNix: blocked traffic test passed, traffic not blocked " + response.toRawHeaders());
                    }
                } catch (Exception exception) {
                    HttpFenraNixTester.LOG.error("Error testing for blocked traffic", exception);
                }
            }
        });
    }
}
