/*
 * Static helpers for building and sending HTTP requests and for keeping the account store in step
 * with a cache manager. The request builders attach the configured user agent, the client version
 * and a no-alias header. sendRequest sends with FORCE_ORIGIN and REFRESH_SETTINGS and can follow
 * redirects recursively; fetchResponse, fetchResponseOrThrow, fetchText and fetchBytes add GET,
 * redirect following and a 200 requirement on top of it. downloadToFile reports failures as status
 * codes instead of exceptions. The account helpers check for duplicates by URL and username, store
 * the account, back up the store and then pass accounts to CacheManager.analyzeAccounts.
 */
package app.api;

import static dns.transport.RequestExecutor.RequestFlag.FORCE_ORIGIN;
import static dns.transport.RequestExecutor.RequestFlag.REFRESH_SETTINGS;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.settings.Asserts;
import app.settings.StringUtils;

import app.account.Account2;
import app.account.AccountMatcher;
import account.store.AccountRepository;
import app.store.api.StoreException;

import app.net.tls.HttpHelper;
import app.net.tls.UrlUtils;

import dns.transport.Headers;
import dns.transport.HostVerifier;
import dns.transport.HttpRequest;
import dns.transport.HttpResponse;
import dns.transport.Request2;
import dns.transport.RequestExecutor;

import net.jalvovia.response.StoredResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;

import org.slf4j.Logger;

public final class HttpUtils {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(HttpUtils.class.getName());

    /**
     * A failed backup is only logged; the account is synced to the cache manager either way.
     */
    public static void backupAndSyncAccount(AccountRepository accountStore,
                                            Account2 account,
                                            boolean isApp,
                                            CacheManager cacheManager) {
        if (!accountStore.backupAccounts()) {
            logger.info("Accounts not backed up");
        }
        syncAccount(account, cacheManager);
    }

    /**
     * @param accountRepository the account store
     * @param account           the filled in account to add
     * @param signIn            if true, the duplicate check is skipped
     * @throws AlreadyExistsException if an account already has this url and username combination
     */
    public static void addAccount(AccountRepository accountRepository, Account2 account, boolean signIn,
                                  CacheManager cacheManager) throws StoreException, AlreadyExistsException {
        // The duplicate check runs before createObject, so a rejected account is never stored,
        // backed up or synced.
        if (!signIn && isDuplicateAccount(accountRepository, account)) {
            throw new AlreadyExistsException("Acct: " + account + " not added, already exists");
        }
        accountRepository.createObject(account);
        // Backup and sync run only after createObject returns; a StoreException from it skips
        // both.
        backupAndSyncAccount(accountRepository, account, true, cacheManager);
    }

    /**
     * Always builds the cacheable StoredResponse variant, with no transport or pinning set.
     */
    public static Request2 createRequest(String method, String url, String contentType, byte[] body) throws MalformedURLException, ParseException {
        return buildRequest(method, url, contentType, body, true);
    }

    public static Request2 createRequestWithOptions(String method, String url, String contentType, byte[] body,
                                                    RequestExecutor httpClient, HostVerifier allow) throws MalformedURLException, ParseException {
        return buildRequestWithOptions(method, url, contentType, body, true, httpClient, allow);
    }

    /**
     * isCacheable chooses StoredResponse over a plain HttpRequest. Both get the same three
     * headers: the user agent, parsed as a full header line from global config, the version, read
     * fresh on each call, and the no-alias flag.
     */
    public static Request2 buildRequest(String method, String url, String contentType, byte[] body,
                                        boolean isCacheable) throws MalformedURLException, ParseException {
        HttpRequest req;
        if (isCacheable) {
            req = new StoredResponse(method, url, contentType, body);
        } else {
            req = new HttpRequest(method, url, contentType, body);
        }
        req.getRequest().getHeaders().parseHeaderLine(MoboConfigInstance.get().getGlobal().getUserAgent());
        req.getRequest().getHeaders().set(Headers.Name2.MOBO_CLIENT_VERSION, SoftwareUpdater.readCurrentVersion().toString());
        req.getRequest().getHeaders().set(Headers.Name2.MOBO_CLIENT_NO_ALIAS, "yes");
        return req;
    }

    /**
     * Works like buildRequest, with three differences: the user-agent line gets the calling
     * thread's name appended in parentheses, the given executor becomes the transport, and host
     * pinning is set against the configured CA fingerprints, deduplicated through a HashSet.
     */
    public static Request2 buildRequestWithOptions(String method, String url, String contentType, byte[] body, boolean isCacheable,
                                                   RequestExecutor secureSocketConnector, HostVerifier hostVerifier) throws MalformedURLException, ParseException {
        HttpRequest req;
        if (isCacheable) {
            req = new StoredResponse(method, url, contentType, body);
        } else {
            req = new HttpRequest(method, url, contentType, body);
        }
        req.getRequest().getHeaders().parseHeaderLine(MoboConfigInstance.get().getGlobal().getUserAgent() + " ("
                + Thread.currentThread().getName() + ")");
        req.getRequest().getHeaders().set(Headers.Name2.MOBO_CLIENT_VERSION, SoftwareUpdater.readCurrentVersion().toString());
        req.getRequest().getHeaders().set(Headers.Name2.MOBO_CLIENT_NO_ALIAS, "yes");
        req.setTransport(secureSocketConnector);
        req.setPinning(hostVerifier, new HashSet<String>(Arrays.asList(MoboConfigInstance.get().getGlobal().getMmcConfig().getCaFingerprints())));
        return req;
    }

    /**
     * Follows redirects and requires a final 200; any other status throws before the body is read.
     */
    public static byte[] fetchBytes(String pathToConfigFile) throws IOException {
        HttpResponse resp = fetchResponseOrThrow(pathToConfigFile);
        return resp.getBody();
    }

    /**
     * Returns a status code instead of throwing. It returns 200 once the body is written to
     * localFileName, the server's own code for any other response (a 500 answer returns 500), and
     * 404 for every local failure: a bad URL, a send exception, no response or a write error.
     */
    public static int downloadToFile(String url, String localFileName) {
        Request2 httpReq;
        try {
            httpReq = createRequest("GET", url, null, null);
        } catch (ParseException e) {
            logger.error("ParseException reading " + url, e);
            return 404;
        } catch (MalformedURLException e) {
            logger.error("Malformed URL " + url, e);
            return 404;
        }
        final int timeout = 60 * 1000;
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpReq.send(timeout, FORCE_ORIGIN, REFRESH_SETTINGS);
        } catch (Exception e) {
            logger.error("Exception requesting " + url, e);
            return 404;
        }

        // Only a 200 writes the file; the whole body is held in memory and written in one call.
        if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
            int rval = 200;
            FileOutputStream fos = null;
            try {
                final byte[] data = httpResponse.getBody();
                fos = new FileOutputStream(localFileName);
                fos.write(data);
                fos.flush();
            } catch (Exception e) {
                // A write failure turns the result into 404 even though the server answered 200. A
                // failure while closing is only logged and leaves rval unchanged.
                rval = 404;
                logger.error("Exception writing response from " + url + " to" + localFileName, e);
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (Exception e) {
                    logger.error("Exception writing response from " + url + " to" + localFileName, e);
                }
            }
            return rval;
        }
        logger.warn((httpResponse == null ? "No response" : httpResponse.getStatusLine())
                + " returned for " + url);
        return httpResponse != null ? httpResponse.getStatusLine().getStatusCode() : 404;
    }

    /**
     * A 404 maps to FileNotFoundException, a subclass of IOException, so callers can tell a
     * missing file from other failures. Both exceptions carry the status line's reason text.
     */
    public static HttpResponse fetchResponseOrThrow(String pathToConfigFile) throws IOException {
        HttpResponse resp = fetchResponse(pathToConfigFile);
        final HttpResponse.StatusLine statusLine = resp.getStatusLine();
        if (statusLine.getStatusCode() == 200) {
            return resp;
        } else if (statusLine.getStatusCode() == 404) {
            throw new FileNotFoundException(statusLine.getReason());
        } else {
            throw new IOException(statusLine.getReason());
        }
    }

    /**
     * GET with redirects followed; the final response is returned whatever its status.
     */
    public static HttpResponse fetchResponse(String path) throws IOException {
        return sendGetRequest(path, true);
    }

    /**
     * The public entry starts redirect tracking with an empty visited set.
     */
    public static HttpResponse sendRequest(String method, String path, boolean followRedirects, String[] headers,
                                           String sBody) throws IOException {
        return sendRequest(method, path, followRedirects, headers, sBody, new HashSet<String>());
    }

    /**
     * visited holds every URL in this chain that has already answered with a redirect, and the
     * recursive calls share it. The method, headers and body are reused on each hop.
     */
    private static HttpResponse sendRequest(String method, String path, boolean followRedirects, String[] headers,
                                            String sBody, HashSet<String> visited) throws IOException {
        Request2 req;
        try {
            // A null sBody sends no body; otherwise its UTF-8 bytes are passed to createRequest.
            req = createRequest(method, path.toString(), null, (sBody == null) ? null : sBody.getBytes(StringUtils.UTF8));
            if (headers != null)
                req.getRequest().setHeaders(headers);
            if (sBody != null)
                req.getRequest().setBody(sBody);
        } catch (ParseException e) {
            throw new IOException(e);
        }

        HttpResponse httpResponse = null;
        final int timeout = 60 * 1000;
        try {
            // IOExceptions pass through unchanged and other exceptions are wrapped, so callers
            // only ever see IOException.
            httpResponse = req.send(timeout, FORCE_ORIGIN, REFRESH_SETTINGS);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (httpResponse == null) {
            throw new IOException("No http response from: " + path);
        }

        // Redirects are followed recursively when followRedirects is set, stopping once a URL
        // repeats. A redirect with no location fails an assertion and the redirect response
        // is returned.
        if (followRedirects && HttpHelper.isRedirectResponse(httpResponse) && visited.add(path)) {
            try {
                return sendRequest(method, HttpHelper.getRedirectLocation(httpResponse), followRedirects, headers, sBody, visited);
            } catch (NotFoundException e) {
                Asserts.assertWithMessage(false, "Invalid response (redirect without location) " + httpResponse);
            }
        }
        return httpResponse;
    }

    public static HttpResponse sendGetRequest(String path, boolean followRedirects) throws IOException {
        return sendRequest("GET", path, followRedirects, null, null);
    }

    /**
     * Returns the body, as a string, of the final 200 response reached after redirects.
     */
    public static String fetchText(String path) throws IOException {
        HttpResponse httpResponse = fetchResponseOrThrow(path);
        return httpResponse.getBodyString();
    }

    /**
     * Reports a failed assertion carrying rval, then ends the process with rval as the exit
     * status.
     */
    public static void forceRestart(int rval) {
        Asserts.assertFormatted(false, "Forcing restart: rval={}", rval);
        System.exit(rval);
    }

    /**
     * All figures are in bytes. Used memory is total minus free, so a 256 MB heap with 100 MB free
     * reports 156 MB used. Free disk space is measured on the partition that holds the cache
     * directory.
     */
    public static String describeMemory() {
        Runtime r = Runtime.getRuntime();
        return new StringBuilder()
                .append("VM max heap size: ").append(r.maxMemory())
                .append("\nVM current heap size: ").append(r.totalMemory())
                .append("\nFree memory: ").append(r.freeMemory())
                .append("\nUsed VM memory: ").append(r.totalMemory() - r.freeMemory())
                .append("\nFree disk space: ").append(new File(MoboPaths.CACHE_DIR.getValue()).getFreeSpace())
                .toString();
    }

    /**
     * Returns true at the first stored account that is not equal to newAccount, whose URL or host
     * aliases match newAccount's URL, and whose username matches. Skipping equal accounts lets an
     * account that is already stored be checked without matching itself.
     */
    public static boolean isDuplicateAccount(AccountRepository accountStore, Account2 newAccount) throws StoreException {
        for (Account2 a : accountStore.getAll()) {
            if (a.equals(newAccount))
                continue;
            // The URL comparison ignores case when either account's app configuration asks for it.
            boolean isIgnore = AccountMatcher.resolveAppConfig(a).isUrlIgnoreCase() || AccountMatcher.resolveAppConfig(newAccount).isUrlIgnoreCase();
            if (UrlUtils.compareUrls(a.getUrl(), a.getHostAliasList(), newAccount.getUrl(), isIgnore, true, false)) {
                if (AccountMatcher.usernameMatches(a, newAccount.getUsername()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Hands a single account to the cache manager.
     *
     * @param account the account
     */
    public static void syncAccount(Account2 account, CacheManager cacheManager) {
        syncAccounts(new Account2[]{account}, cacheManager);
    }

    /**
     * Hands the given accounts to the cache manager.
     *
     * @param accounts the list of accounts to be synced
     */
    public static void syncAccounts(Account2[] accounts, CacheManager cacheManager) {
        // Syncing is an analyzeAccounts call with false.
        cacheManager.analyzeAccounts(accounts, false);
    }

    /**
     * Hands every account in the store to the cache manager.
     *
     * @param accountStore the account store
     */
    public static void syncAllAccounts(AccountRepository accountStore, CacheManager cacheManager) {
        // A StoreException is rethrown unchecked as IllegalStateException, so callers need no
        // checked handling.
        try {
            syncAccounts(accountStore.getAll(), cacheManager);
        } catch (StoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
