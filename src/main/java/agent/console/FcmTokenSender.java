/*
 * Stores a push token in settings and, when the agent is registered with a management server,
 * sends the token there as a JSON message. sendFcmToken saves the token first. It stops early if
 * no server address is set, if the agent GUID is missing or "0", or if encoding fails. Otherwise
 * it builds request headers and posts the body through MmcClient. Every outcome, including a
 * failed send, is only logged, and the same settings object is always returned.
 */
package agent.console;

import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.MessageException;
import com.velledex.agent.messaging.model.ClientMessage;
import com.velledex.agent.messaging.model.FcmFromClient;
import com.velledex.common.config.MoboConfigInstance;

import app.codec.JsonParser;
import app.settings.LogUtils;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.StringUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

public class FcmTokenSender
{
  public static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Builds a ClientMessage whose item list holds a single FcmFromClient carrying the token. It
   * then serializes the message to JSON and returns the UTF-8 bytes, or null when the serializer
   * returns null.
   */
  public static byte[] encodeFcmTokenBody(String token, JsonParser serializer) throws IOException
  {
    ClientMessage clientMessage = new ClientMessage();

    List itemList = new ArrayList();
    clientMessage.setItemList(itemList);

    FcmFromClient fcmFromClient = new FcmFromClient();
    fcmFromClient.setFcmToken(token);
    itemList.add(fcmFromClient);

    String json = serializer.toJson(clientMessage);
    return json == null ? null : json.getBytes(UTF8);
  }

  public static SettingsStore2 sendFcmToken(String token, SettingsStore2 prefs, JsonParser serializer, MmcClient client, Logger logger)
  {
      // The token is saved before any check, so it stays stored even when nothing is sent.
      prefs.setStringValue(SettingKey.FCM_TOKEN, token);

      logger.debug("Send fcmToken={}", LogUtils.maskSensitive(token));

      String mmcAddress = prefs.getStringValue(SettingKey.MMC_ADDRESS);

      if (StringUtils.isEmptyString(mmcAddress))
      {
          logger.debug("handleFcmToken MMC - DISABLED");
          return prefs;
      }

      // A missing or empty GUID becomes "0", which the next check treats as not registered.
      String agentGuid = StringUtils.defaultIfEmpty(prefs.getStringValue(SettingKey.MMC_AGENT_GUID), "0");

      if ("0".equals(agentGuid))
      {
          logger.warn("sendFcmToken not registered with the MMC!");
          return prefs;
      }

      Map httpHeaders = new HashMap();

      byte[] body = null;
      try
      {
          body = encodeFcmTokenBody(token, serializer);
      } catch (IOException e)
      {
          logger.error("IOException fcmToken={} error={}", LogUtils.maskSensitive(token), e);
      }

      // A null body covers both a caught IOException and a null JSON result.
      if (body == null)
      {
          return prefs;
      }

      int moboConfigVersion = MoboConfigInstance.get().getGlobal().getManagementConsoleAgentVersion();
      httpHeaders.put(AgentRequestHeader.AGENT_GUID.getToken(), agentGuid);
      String ownerGuid = StringUtils.defaultIfEmpty(prefs.getStringValue(SettingKey.MMC_OWNER_GUID), "0");
      httpHeaders.put(AgentRequestHeader.OWNER_GUID.getToken(), ownerGuid);
      httpHeaders.put(AgentRequestHeader.AGENT_VERSION.getToken(), String.valueOf(moboConfigVersion));
      httpHeaders.put("contentType", "application/json");
      // The length is the byte count of the UTF-8 body, not the character count of the JSON
      // string.
      httpHeaders.put("contentLength", String.valueOf(body.length));
      httpHeaders.put(AgentRequestHeader.FORCE_UPDATE.getToken(), "false");

      // The result of sendWithTimeout replaces this fresh object. A caught exception leaves the
      // fresh object in place, so the final branch logs failure only when sendWithTimeout itself
      // returned null.
      ClientControlMessage mmResult = new ClientControlMessage();
      try
      {
          mmResult = (ClientControlMessage)client.sendWithTimeout("fcmToken", prefs.getStringValue(SettingKey.MMC_ADDRESS), httpHeaders, body, true, System.currentTimeMillis(), mmResult);
      } catch (IOException e)
      {
          logger.error("handleFcmToken - sendFcmToken FAILED! - IOException", e);
      } catch (MessageException e)
      {
          logger.error("handleFcmToken - sendFcmToken FAILED! - MessageException", e);
      } catch (TimeoutException e)
      {
          logger.error("handleFcmToken - sendFcmToken FAILED! - TimeoutException", e);
      }

      if (mmResult == null)
      {
          logger.error("handleFcmToken - sendFcmToken FAILED!");
      }
      else
      {
          logger.debug("handleFcmToken - sendFcmToken Successful!");
      }

      return prefs;
  }
}
