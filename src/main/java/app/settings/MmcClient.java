/*
 * Sends agent messages to a management console. sendMessage picks a wire format and path from the
 * control message's class, then either hands the bytes to a supplied transport on Apple platforms
 * or calls sendHttpRequest, which POSTs them and can decode the reply into the same message
 * object. postLogs gathers payloads in the shared pendingPayloads map, serializes and compresses
 * them, and sends them without waiting for a reply. The SSL flag and ports are read from the
 * global config on each call.
 */
package app.settings;

import com.velledex.agent.messaging.AgentControlMessage;
import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.MessageException;
import com.velledex.agent.messaging.MoboPostLogType;
import com.velledex.agent.messaging.model.AgentUtilTaskResult;
import com.velledex.agent.messaging.model.CommonControlMessage;
import com.velledex.agent.messaging.model.Message;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;

import agent.console.KeyValueAccessor;
import agent.console.ManagementConsoleManager;
import agent.console.MessageCodec;
import agent.console.MmcTransport;
import account.store.PreferencesManager;
import app.activation.ZipUtil;
import app.api.HttpUtils;
import app.api.ProblemReportSubmitter;
import app.store.api.StoreManager;
import dns.transport.HostVerifier;
import dns.transport.HttpResponse;
import dns.transport.Request2;
import dns.transport.RequestExecutor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

public class MmcClient {
  /**
   * Payload lists keyed by message type string; postLogs clears and refills it on each call, and
   * the entries remain after it returns.
   */
  public static Map<String, List<? extends Message>> pendingPayloads =
    new HashMap<String, List<? extends Message>>();

  /**
   * Host that configureAddress writes into settings; postLogs and pingMmc take a host parameter of
   * the same name instead.
   */
  public static String mmcHost = "console-qa.example";

  /**
   * Returns a fresh mutable map of four headers, so callers such as postLogs can add more. A null
   * build becomes "unknown", and the license-info header carries the string form of a map that
   * stays empty here, "{}".
   */
  public static Map<String, String> buildHeaders(String guid) {
    int agentVersion = MoboConfigInstance.get().getGlobal().getManagementConsoleAgentVersion();
    String agentBuild = Platform.getCurrentVersion();
    if (agentBuild == null) {
      agentBuild = "unknown";
    }
    Map<String, String> licenseInfo = new HashMap<String, String>();
    Map<String, String> headers = new HashMap<String, String>();
    headers.put(AgentRequestHeader.AGENT_GUID.getToken(), guid);
    headers.put(AgentRequestHeader.AGENT_VERSION.getToken(), String.valueOf(agentVersion));
    headers.put(AgentRequestHeader.AGENT_BUILD.getToken(), agentBuild);
    headers.put(AgentRequestHeader.AGENT_LICENSE_INFO.getToken(), licenseInfo.toString());

    return headers;
  }

  /**
   * Joins the arrays in argument order and skips null ones; the first pass sizes the result, the
   * second copies. Example: {1,2}, null, {3} gives {1,2,3}; only nulls or no arguments give an
   * empty array.
   */
  public static byte[] concatArrays(byte[]... arrs) {
    int lengthSum = 0;
    for (byte[] arr : arrs) {
      if (arr != null) {
        lengthSum += arr.length;
      }
    }
    byte[] concatenated = new byte[lengthSum];
    int offset = 0;
    for (byte[] arr : arrs) {
      if (arr != null) {
        System.arraycopy(arr, 0, concatenated, offset, arr.length);
        offset += arr.length;
      }
    }
    return concatenated;
  }

  /**
   * An empty host returns a disabled AgentControlMessage without any network call; a null or
   * unrecognised control message raises IllegalArgumentException.
   */
  public static CommonControlMessage sendMessage(String type, String host, Map<String, String> headers, byte[] body, boolean waitForResponse, long notificationID, CommonControlMessage cm, MmcTransport transport, RequestExecutor requestExecutor, HostVerifier hostVerifier, Logger log) throws IOException, MessageException, TimeoutException {
    if (StringUtils.isEmptyString(host)) {
      AgentControlMessage acm = new AgentControlMessage();
      acm.setIsEnabled(false);
      return acm;
    }
    if (cm == null) {
      throw new IllegalArgumentException("sendMessage called with NULL ControlMessage object type=" + type);
    }
    String serializedPayload = "";
    String httpPath = "";
    // The class of cm decides both the serialized header format and the HTTP path, and the body
    // bytes follow that header.
    if (cm instanceof AgentControlMessage) {
      serializedPayload = MessageCodec.formatServerAMessage(type, headers);
      httpPath = "/client/rpc";
    } else if (cm instanceof ClientControlMessage) {
      serializedPayload = MessageCodec.formatClientMessage(type, headers);
      httpPath = "/client/msg";
    } else {
      throw new IllegalArgumentException("sendMessage called with unknown ControlMessage object of type " + cm.getClass().getName());
    }
    log.warn( "sendMessage - type={}, os={}, ControlMessageType={}, address={}, httpPath={}", type, Platform.getOS(), (cm == null) ? "NULL" : cm.getClass().getName(), host, httpPath);

    // The transport path needs an Apple platform, a non-null transport and a type the transport
    // accepts; it ignores waitForResponse, returns null and passes a callback from
    // ProblemReportSubmitter.
    if (Platform.isApple() && transport != null && transport.isValidAddress(type)) {
      int port;
      if (MoboConfigInstance.get().getGlobal().getUseSSL()) {
        port = MoboConfigInstance.get().getGlobal().getManagementConsoleSSLPort();
      } else {
        port = MoboConfigInstance.get().getGlobal().getManagementConsolePort();
      }

      String protocol = MoboConfigInstance.get().getGlobal().getUseSSL() ? "https" : "http";
      URL urlObj = new URL(protocol, host, port, httpPath);
      byte[] payload = concatArrays(serializedPayload.getBytes(), body);
      transport.sendRequest(urlObj, null, payload, notificationID, type, ProblemReportSubmitter.createCallback());
      return null;
    }

    return sendHttpRequest(waitForResponse, host, cm, httpPath, requestExecutor, hostVerifier, log, serializedPayload.getBytes(), body);
  }

  /**
   * POSTs the joined arrays and raises IOException unless the status is 200. With waitForResponse
   * it decodes the body into cm and returns it, otherwise null. A non-null RequestExecutor selects
   * the request variant that also takes the host verifier.
   */
  static public CommonControlMessage sendHttpRequest(boolean waitForResponse, String host, CommonControlMessage cm, String httpPath, RequestExecutor requestExecutor, HostVerifier hostVerifier, Logger log, byte[]... body) throws TimeoutException, MessageException, IOException {
    byte[] msgPayload = concatArrays(body);

    String protocol = MoboConfigInstance.get().getGlobal().getUseSSL() ? "https" : "http";
    int port = MoboConfigInstance.get().getGlobal().getUseSSL() ? MoboConfigInstance.get().getGlobal().getManagementConsoleSSLPort() : MoboConfigInstance.get().getGlobal().getManagementConsolePort();
    log.warn( "sendMessageByHttp - address={}, httpPath={}, port={}", host, httpPath, port);
    URL urlObj = null;
    Request2 request;
    try {
      urlObj = new URL(protocol, host, port, httpPath);
      if (requestExecutor == null) {
        request = HttpUtils.createRequest("POST", urlObj.toString(), null, msgPayload);
      } else {
        request = HttpUtils.createRequestWithOptions("POST", urlObj.toString(), null, msgPayload, requestExecutor, hostVerifier);
      }
    } catch (ParseException e) {
      throw new MalformedURLException(e.getMessage());
    }

    HttpResponse httpResponse = null;
    int NETWORK_TIMEOUT = 40000;
    try {
      httpResponse = request.send(NETWORK_TIMEOUT);
    } catch (IOException e) {
      pingMmc(host, port, MoboConfigInstance.get().getGlobal().getUseSSL(), log);
      throw e;
    } catch (ParseException e) {
      throw new IOException(e.getMessage() + " " + urlObj.toString());
    } catch (Throwable th) {
      // catching NSException
      log.error("sendMessageByHttp NSException ", th);
      throw new IOException( "Error sending request", th);
    }

    // Fail on any non 200 Response
    if (httpResponse == null || httpResponse.getStatusLine() == null || httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
      // A null response or a null status line also counts as failure; the message names the URL
      // and, when a response arrived, its status line.
      String errString = urlObj.toString();
      if (httpResponse != null) {
        errString += " - " + httpResponse.getStatusLine();
      }

      log.warn( "Request failed: {}", errString);
      throw new IOException( "Request failed: " + errString);
    }

    if (waitForResponse) {
      log.warn( "sendMessageByHttp - hasResponse - address={}, httpPath={}, port={}", host, httpPath, port);
      byte[] respBytes = httpResponse.getBody();
      // A missing body is an error only when a reply was requested.
      if (respBytes == null) {
        throw new IOException( "Expecting response but there was none.");
      }

      InputStream is = new BufferedInputStream(new ByteArrayInputStream(respBytes));
      // The decoder fills the caller's cm in place, and that same object is returned.
      MessageCodec.readResponse(is, cm);
      return cm;
    }
    return null;
  }

  /**
   * Never throws: a RuntimeException while building system info is logged and skipped so the
   * agent-util result is still sent, and any Throwable from serializing, compressing or sending is
   * logged. The mmcHost parameter shadows the static field.
   */
  public static void postLogs(final StoreManager storeManager, final PreferencesManager prefsManager,
                              final SettingsStore2 settings, final AgentUtilTaskResult agentUtilResult, final String guid, final String mmcHost, final Logger log,
                              final KeyValueAccessor serializer, final CommonControlMessage controlMessage) {
    List<AgentUtilTaskResult> agentUtilPayload = new ArrayList<AgentUtilTaskResult>();
    agentUtilPayload.add(agentUtilResult);
    // Add data to the payloads list for transforming into a message
    pendingPayloads.clear();
    // Clearing first drops payloads left from an earlier call before the single agent-util result
    // is stored.
    pendingPayloads.put(MoboPostLogType.AGENT_UTIL.getMessageTypeString(), agentUtilPayload);

    if (MoboConfigInstance.get().getGlobal().isPostSystemInfoToMmc()) {
      try {
        final String sysInfoMessageType = MoboPostLogType.SYSTEM_INFO.getMessageTypeString();
        List<? extends Message> sysInfoMessages = ManagementConsoleManager.buildMessages(storeManager, prefsManager, settings);
        pendingPayloads.put(sysInfoMessageType, sysInfoMessages);
      } catch (RuntimeException e) {
        log.warn( "Problem occurred while retrieving system info: " + e.getMessage(), e);
      }
    }

    if (pendingPayloads.size() > 0) {
      try {
        String payload = serializer.serialize(pendingPayloads);
        byte[] zipped = ZipUtil.compressString(payload);
        // Content-Length is the compressed size, matching the zipped bytes sent as the body.
        int payloadSize = zipped.length;

        // Build headers
        final Map<String, String> headers = buildHeaders(guid);
        headers.put(AgentRequestHeader.CONTENT_TYPE.getToken(), "application/zip");
        headers.put(AgentRequestHeader.CONTENT_LENGTH.getToken(), String.valueOf(payloadSize));

        // Send message
        sendMessage("postLogs", mmcHost, headers, zipped, false, System.currentTimeMillis(), controlMessage, null, null, null, log);

        log.debug( "Writing payload complete: bytes={}", payloadSize);
      } catch (Throwable t) {
        log.error("Unexpected error posting logs", t);
        // An OutOfMemoryError gets a second log line with the number of payload types in the map.
        if (t instanceof OutOfMemoryError) {
          log.error( "OutOfMemoryError posting logs, payloadMap size: " + pendingPayloads.size(), t);
        }

      }
    }
  }

  public static void configureAddress(SettingsStore2 settings) {
    settings.setStringValue(SettingKey.MMC_ADDRESS, mmcHost);
  }

  /**
   * Sends a HEAD request to the console root and ignores the response; any exception is logged and
   * swallowed, so a caller in an error path keeps its original exception.
   */
  public static void pingMmc(String mmcHost, int port, boolean ssl, Logger log) {
    try {
      String protocol = ssl ? "https" : "http";
      Request2 request = HttpUtils.createRequest("HEAD", new URL(protocol, mmcHost, port, "/").toString(), null, null);
      int NETWORK_TIMEOUT = 40000;
      request.send(NETWORK_TIMEOUT);
    } catch (Exception e) {
      log.warn( "Error contacting MMC", e);
    }
  }

}
