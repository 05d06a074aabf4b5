/*
 * Sends problem reports and reports the outcome through a SimpleCallbackAPI. submit either builds
 * the whole multipart body up front and hands it, with a tag, to MmcTransport, or sends it
 * synchronously through HttpHelper.fetch using the static httpClient. Subclasses supply the body,
 * the connection, the content type and sendAsync, and they set the static settings and httpClient
 * shared by all instances. createCallbackFor builds the default callback, which logs the result
 * and can turn it into a user notification posted through a VpnBase.
 */
package app.api;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.vpn.control.VpnBase;

import app.codec.JsonParser;

import app.settings.Asserts;

import android.text.TextUtils;

import app.io.StreamUtils;

import agent.console.MmcTransport;

import app.net.tls.HttpHelper;
import app.net.tls.SecureSocketConnector.SocketConnectListener;

import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import dns.transport.RequestExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

public abstract class ProblemReportSubmitter {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(MultipartPrSubmitter.class.getName());
    /**
     * Static and shared by all instances; while it is null, titles are not translated.
     */
    public static JsonParser settings;
    /**
     * Executor that sendSync uses for every instance.
     */
    public static RequestExecutor httpClient;

    public static String translate(String text) {
        return translateTitle(text);
    }

    /**
     * Treats text as JSON and returns its title field when that is non-empty. Any failure,
     * including a parse error, returns text unchanged. Example: {"title":"Quota exceeded"} gives
     * Quota exceeded, while plain text oops comes back as oops.
     */
    public static String translateTitle(String text) {
        try {
            if (settings != null) {
                String title = settings.parseObject(text).get("title").toString();
                if (!TextUtils.isEmpty(title)) {
                    text = title;
                }
            }
        } catch (Exception e) {
            // never mind
        }
        return text;
    }

    /**
     * Logging-only callback; because notifyUser is false, no vpn is needed.
     */
    public static SimpleCallbackAPI<Object> createCallback() {
        return createCallbackFor(false, null);
    }

    /**
     * notifyUser needs a non-null vpn, because the user message is delivered through
     * vpn.postFormattedNotification.
     */
    public static SimpleCallbackAPI<Object> createCallbackFor(final boolean notifyUser, final VpnBase vpn) {
        Asserts.assertCondition(!notifyUser || vpn != null);
        return new SimpleCallbackAPI<Object>() {
            @Override
            public void callback(Object retVal) {
                // The full response is logged only at debug level and its status line otherwise;
                // other values log their class, or null.
                logger.warn("PR callback: {}",
                        retVal == null ? "null" : retVal instanceof HttpResponse ? logger.isDebugEnabled() ? retVal : ((HttpResponse) retVal).getStatusLine() : retVal.getClass());
                if (!notifyUser) {
                    return;
                }
                String message;
                if (retVal instanceof HttpResponse) {
                    HttpResponse response = (HttpResponse) retVal;
                    message = response.getBodyString();
                    // An empty body or an HTML page is replaced by the configured success text for
                    // 200. Any other status gets the failure template filled with its code, such
                    // as 503.
                    if (TextUtils.isEmpty(message) || message.startsWith("<!doctype html>")) {
                        if (response.getStatusLine().getStatusCode() == 200) {
                            message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prSendSuccessMessage.name());
                        } else {
                            message = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prSendFailureMessageTemplate.name()),
                                    response.getStatusLine().getStatusCode());
                        }
                    } else {
                        // A readable body is shown as sent for statuses below 400 and passed
                        // through translate only for 400 and above.
                        if (response.getStatusLine().getStatusCode() >= 400) {
                            message = translate(message);
                        }
                    }
                } else if (retVal instanceof Exception) {
                    message = ((Exception) retVal).getLocalizedMessage();
                } else {
                    // Any other value, including null, gets the failure template with an empty
                    // argument.
                    message = String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings
                            .prSendFailureMessageTemplate.name()), "");
                }
                vpn.postFormattedNotification(23, LocalizedTextConfig.get(
                        LocalizedTextConfig.CustomizableStrings.problemReport.name()), message, true, true);
            }
        };
    }

    /**
     * Only the input file is closed; outputStream stays open because the caller keeps writing to
     * it.
     */
    public static void copyFileTo(OutputStream outputStream, File attachmentFile) throws IOException {
        try (final FileInputStream fis = new FileInputStream(attachmentFile)) {
            StreamUtils.copy(fis, outputStream);
        }
    }

    /**
     * A caller-supplied callback takes precedence, and one is built from notifyUser and vpn only
     * when it is null. notifyUser is also passed on as the user-initiated flag.
     */
    public OperationStatus submitWithOptions(String pr_url,
                                             Map<String, Object> params,
                                             Map<String, String> extraHeaders,
                                             final MmcTransport mmcTransport,
                                             final SocketConnectListener sc,
                                             final VpnBase vpn,
                                             final int maxTries,
                                             final boolean notifyUser,
                                             final SimpleCallbackAPI<Object> callback) {
        return sendAsync(pr_url, params, extraHeaders, mmcTransport, sc,
                callback != null ? callback : createCallbackFor(notifyUser, vpn),
                maxTries, notifyUser);
    }

    public OperationStatus submit(String pr_url,
                                  Map<String, Object> sendParameters,
                                  Map<String, String> sendExtraHeaders,
                                  MmcTransport mmcTransport,
                                  SocketConnectListener sc,
                                  SimpleCallbackAPI<Object> callback,
                                  int maxTries,
                                  boolean notifyUser,
                                  String boundary) {
        try {
            URL url = new URL(pr_url);
            // The background path needs a transport and is not taken on the packet tunnel
            // platform; otherwise control falls through to sendSync.
            if (mmcTransport != null && !Platform.isPacketTunnel()) {
                // The Content-Type header and the body must use the same boundary, so both take
                // the one passed in.
                addContentType(sendExtraHeaders, boundary);
                ByteArrayOutputStream baos = buildBody(sendParameters, boundary);
                final int size = baos.size();
                final byte[] body = baos.toByteArray();
                // Content-Length equals the byte count of the prepared body.
                sendExtraHeaders.put(Headers.Name2.CONTENT_LENGTH.toString(), String.valueOf(size));
                logger.warn("Background PR upload to {}", url);

                // An isCCPA key wins over notifyUser and gives the tag CCPA. Otherwise
                // user-initiated reports get PR_USER and all others get PR.
                final String tag = sendParameters.containsKey("isCCPA") ? "CCPA" :
                        notifyUser ? defaultUserTag() : "PR";
                return mmcTransport.sendRequest(url, sendExtraHeaders, body, System.currentTimeMillis(), tag, callback);
            }
            return sendSync(url, sendParameters, sendExtraHeaders, sc, callback, maxTries);

        } catch (IOException | ParseException e) {
            // Checked failures from URL parsing, body building or the synchronous send are handed
            // to the callback as the exception, and the method returns FAILURE.
            logger.error("PR submit failed: {}", e.getMessage());
            callback.callback(e);
        } catch (RuntimeException e) {
            // Unchecked exceptions get the same treatment and are logged with their stack trace.
            logger.error("PR submit failed unexpectedly", e);
            callback.callback(e);
        }
        return OperationStatus.FAILURE;
    }

    /**
     * Extra headers are added on top of those set by openConnection, then the request goes out
     * through HttpHelper.fetch with maxTries. The callback receives the response whatever its
     * status, but only a 200 yields SUCCESS.
     */
    public final OperationStatus sendSync(URL url,
                                          Map<String, Object> sendParameters,
                                          Map<String, String> sendExtraHeaders,
                                          SocketConnectListener sc,
                                          SimpleCallbackAPI<Object> callback,
                                          int maxTries) throws IOException, ParseException {
        logger.debug("PR: submit: sending sync, params={} extra={}", sendParameters, sendExtraHeaders);
        final HttpRequest2 request = openConnection(url, sendParameters);
        final Headers headers = request.getHeaders();
        for (Map.Entry<String, String> entry : sendExtraHeaders.entrySet()) {
            headers.addHeader(entry.getKey(), entry.getValue());
        }

        // A URL without an explicit port reports -1, so the scheme's default is used, for example
        // 443 for https.
        final int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        // Any protocol ending in s counts as secure: https does, http does not.
        final boolean isHttps = url.getProtocol().endsWith("s");
        final String host = url.getHost();
        final HttpResponse response;
        try {
            response = HttpHelper.fetch(httpClient, request, isHttps, host, port, maxTries, null, null, sc);
        } catch (TimeoutException e) {
            // A timeout surfaces as an IOException, which submit hands to the callback.
            throw new IOException(e);
        }

        OperationStatus result = OperationStatus.FAILURE;
        if (response.getStatusLine().getStatusCode() == 200) {
            result = OperationStatus.SUCCESS;
        }
        callback.callback(response);
        return result;
    }

    /**
     * Tag that submit uses for user-initiated reports that are not CCPA.
     */
    public static String defaultUserTag() {
        return "PR_USER";
    }

    public abstract HttpRequest2 openConnection(URL url, Map<String, Object> params) throws IOException;

    public abstract ByteArrayOutputStream buildBody(Map<String, Object> params, String boundary) throws IOException;

    public abstract OperationStatus sendAsync(String pr_url,
                                              Map<String, Object> sendParameters,
                                              Map<String, String> sendExtraHeaders,
                                              MmcTransport mmcTransport,
                                              SocketConnectListener sc,
                                              SimpleCallbackAPI<Object> callback,
                                              int maxTries,
                                              boolean notifyUser);

    /**
     * Implementations put the multipart content type for boundary into headers; submit calls this
     * before buildBody.
     */
    public abstract void addContentType(Map<String, String> headers, String boundary);

}
