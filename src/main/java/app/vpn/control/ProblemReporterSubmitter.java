package app.vpn.control;

import com.velledex.utilities.SimpleCallbackAPI;

import app.api.OperationStatus;
import app.net.tls.SecureSocketConnector;
import app.settings.SettingsStore2;
import agent.console.MmcTransport;

import java.util.Map;

/**
 * Delivers a problem report's form fields (and error zip) to the report endpoint of the admin
 * server, /problem/report/ownerGuid/agentGuid[?query].
 */
public interface ProblemReporterSubmitter {

    /**
     * @param formParams the multipart fields; a File value is sent as a file part
     * @param query the query string to append, or null
     * @param mcog the owner GUID; empty falls back to the configured owner GUID
     * @param sessionGuid the agent GUID
     * @param progressListener receives the response when given; the send then runs asynchronously
     */
    OperationStatus sendReport(Map<String, Object> formParams, String query, String mcog, String sessionGuid,
            SettingsStore2 settings, MmcTransport socketPoolSupplier,
            SecureSocketConnector.SocketConnectListener socketFactory, boolean enableVpnFilter,
            SimpleCallbackAPI<Object> progressListener);
}
