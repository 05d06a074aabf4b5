/*
 * Builds the problem-report upload URL from settings and the global config and submits form data
 * through a multipart submitter. The URL gets an owner GUID, which falls back to the configured
 * default for unregistered devices. An optional session GUID and query string follow it. Each
 * report creates a new submitter from the shared JSON parser and request executor.
 */
package app.vpn.control;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.api.MultipartPrSubmitter;
import app.api.OperationStatus;
import app.codec.JsonParser;
import app.net.tls.SecureSocketConnector;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import agent.console.MmcTransport;
import dns.transport.RequestExecutor;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class ProblemReportSender implements ProblemReporterSubmitter {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ProblemReportSender.class.getName());

    public final RequestExecutor executor;
    public final VpnBase vpnBase;
    public JsonParser client;

    public ProblemReportSender(VpnBase vpnBase, JsonParser client, RequestExecutor taskRunner) {
        this.vpnBase = vpnBase;
        this.client = client;
        this.executor = taskRunner;
    }

    /**
     * The URL is the scheme, the ADMIN_URL setting, a port only when SSL is on, and then the
     * configured post-handler path. With SSL off, no port is added.
     */
    public static String buildReportUrl(SettingsStore2 settings) {
        StringBuilder sb = new StringBuilder();
        boolean useSsl = settings.getBooleanValue(SettingKey.PROBLEM_REPORT_SSL);
        sb.append(useSsl ? "https" : "http").append("://").append(settings.getStringValue(SettingKey.ADMIN_URL));

        // The explicit port appears only on the https form; plain http relies on the scheme's
        // default.
        if (useSsl) sb.append(":").append(MoboConfigInstance.get().getGlobal().getProblemReportServerPort());

        return sb.append(MoboConfigInstance.get().getGlobal().getProblemReportServerPostHandler()).toString();
    }

    public static void logRequest(Map<String, Object> formParams, String mcog, String sessionGuid) {
        String params = formParams.toString();
        logger.debug("Owner GUID: " + mcog + "  Agent GUID: " + sessionGuid + "\n  Form Params: " + params + "\n");
    }

    @Override
    public OperationStatus sendReport(Map<String, Object> formParams, final String query, String mcog,
                               final String sessionGuid, final SettingsStore2 settings, final MmcTransport socketPoolSupplier,
                               final SecureSocketConnector.SocketConnectListener socketFactory, boolean enableVpnFilter,
                               final SimpleCallbackAPI<Object> progressListener) {
        String baseUrl = buildReportUrl(settings);
        // An empty owner GUID is replaced by the configured default; if that is also empty, no
        // owner segment is added below.
        if (StringUtils.isEmptyString(mcog)) {
            mcog = MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid();
            logger.warn("Device not yet registered, using default MCOG: {}", mcog);
        }

        // Segments are appended in owner-then-session order, and each is skipped when empty, so a
        // missing owner shifts the session GUID into the first segment.
        if (StringUtils.isNotEmptyString(mcog)) baseUrl += "/" + mcog;
        if (StringUtils.isNotEmptyString(sessionGuid)) baseUrl += "/" + sessionGuid;

        // A null query leaves the URL without a "?"; an empty query still adds a trailing "?".
        final String url = query == null ? baseUrl : (baseUrl + "?" + query);

        logger.warn("prEmail: Sending support request to {}", url);
        // Form parameters are only stringified when debug logging is on, which avoids the cost on
        // normal runs.
        if (logger.isDebugEnabled()) logRequest(formParams, mcog, sessionGuid);

        // An empty header map is passed, so the submitter receives no extra headers from this
        // class.
        final HashMap<String, String> headers = new HashMap<>();
        final MultipartPrSubmitter prSubmitter = new MultipartPrSubmitter(client, executor);

        return prSubmitter.submitWithOptions(url, formParams, headers, socketPoolSupplier, socketFactory,
                vpnBase, 1200000, enableVpnFilter, progressListener);
    }
}
