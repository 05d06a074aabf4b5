package agent.console;

import com.velledex.utilities.SimpleCallbackAPI;

import app.api.OperationStatus;

import java.net.URL;
import java.util.Map;

public interface MmcTransport {
    OperationStatus sendRequest(URL mmcServerUrl, Map<String, String> headers, byte[] encodedCommandMessage, long timeoutMillis, String retryInfo, SimpleCallbackAPI<Object> errorHandler);

    boolean isValidAddress(String serverAddress);

    void setServerAddress(String serverAddress);
}
