/*
 * Decides whether the device is behind a captive portal by requesting configured check URLs
 * through the HttpFetcher passed to init and testing each response against the check's match rule.
 * The no-argument isCaptivePortal walks the configured checks in order and returns the result of
 * the last check it ran. The per-check overload builds a GET request, retries failed fetches with
 * a fixed pause, and throws once the retries run out. testCaptivePortal turns fetcher failures
 * into IOExceptions so both levels handle them the same way.
 */
package com.velledex.proxyserver;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.net.connection.HttpFetcher;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import org.slf4j.Logger;

public class CaptivePortalHandler {
    private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(CaptivePortalHandler.class.getSimpleName());

    private static final int MAX_RETRIES = 3;
    private static final int CAPTIVE_PORTAL_SLEEP_BETWEEN_RETRIES = 500;
    /**
     * Static and shared by all callers; init must set it before any check runs.
     */
    private static HttpFetcher captivePortalTester;

    public static void init(HttpFetcher connector) {
        captivePortalTester = connector;
    }

    public static boolean isCaptivePortal() {
        // Starts as captive, so an empty check list yields true.
        boolean isCaptive = true;

        GlobalConfig.CaptivePortalCheckConfig[] checks = MoboConfigInstance.get().getGlobal().getCaptivePortalChecks();

        for (GlobalConfig.CaptivePortalCheckConfig check : checks) {
            // Reset before each check, so a check that fails with IOException or another exception
            // leaves the result at captive rather than at the previous check's value.
            isCaptive = true;
            try {
                isCaptive = isCaptivePortal(check);
                // A non-captive result moves on to the next check unless stopOnMatch is set; a
                // captive result always stops the walk. For example, with check A not captive and
                // without stopOnMatch, followed by a captive check B, the method returns true.
                if (!isCaptive && !check.isStopOnMatch()) {
                    // Continue if not captive and we don't stop on match
                    continue;
                }
                break;
            } catch (UnknownHostException | NotFoundException e) {
                LOGGER.warn("No wifi, treating as not captive: {}", e.getMessage());
                return false;
            } catch (IOException e) {
                LOGGER.warn("Captive check failed IOException: {}", e.getMessage());
            } catch (Exception e) {
                LOGGER.warn("Unexpected error for captive check: " + check.getUrl(), e);
            }
        }

        LOGGER.warn("isCaptive: " + isCaptive);
        return isCaptive;
    }

    public static HttpResponse testCaptivePortal(URL url, HttpRequest2 request, int connectTimeout, int requestTimeout)
            throws IOException, NotFoundException {

        try {
            // FetchFailedException becomes SocketTimeoutException and any other FetchException is
            // wrapped, so callers only have to handle IOException and NotFoundException.
            return captivePortalTester.fetch(url, request, connectTimeout, requestTimeout);
        } catch (HttpFetcher.FetchFailedException e) {
            throw new SocketTimeoutException(e.getMessage());
        } catch (HttpFetcher.FetchException e) {
            throw new IOException(e);
        }
    }

    public static boolean isCaptivePortal(GlobalConfig.CaptivePortalCheckConfig config)
            throws IOException, NotFoundException {
        Boolean isCaptive = null;

        URL url = new URL(config.getUrl());
        HttpRequest2 request = new HttpRequest2("GET", config.getUrl());
        // The Host header is added explicitly from the URL, before any configured headers.
        request.getHeaders().add(Headers.Name2.HOST, url.getHost());

        // Set any header values
        if (config.getRequestHeaders() != null) {
            for (Map.Entry<String, String> header : config.getRequestHeaders().entrySet()) {
                request.getHeaders().addHeader(header.getKey(), header.getValue());
            }
        }

        LOGGER.info("Testing captive portal using request: {}", request);
        // Retry the captive portal several times
        for (int attempt = 0; isCaptive == null; attempt++) {
            try {
                HttpResponse response = testCaptivePortal(url, request, config.getConnectTimeout(), config.getRequestTimeout());
                // A response that matches the check's expectation means open access, so captive is
                // the negation of the match.
                isCaptive = !config.isMatch(response);
                LOGGER.debug("CP test: status={} isCP={} url={}",
                        response.getStatusLine().getStatusCode(), isCaptive, url);
            } catch (IOException | NotFoundException e) {
                LOGGER.warn("Captive check error {}: {}", attempt, e.getMessage());
                if (attempt == MAX_RETRIES) {
                    throw e;
                }
                LOGGER.warn("CP test error: url={} error={}, retrying after {} ms",
                        url,
                        e.getMessage(),
                        CAPTIVE_PORTAL_SLEEP_BETWEEN_RETRIES);
                try {
                    Thread.sleep(CAPTIVE_PORTAL_SLEEP_BETWEEN_RETRIES);
                } catch (InterruptedException interruptEx) {
                    LOGGER.warn("Unexpected interrupt: {}", e.getMessage());
                }
            }
        }

        return isCaptive;
    }
}
