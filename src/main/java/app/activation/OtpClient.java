/*
 * Drives the one-time-password round trips of activation, either against the management console or
 * with a result simulated from settings. requestOtpAsync and verifyOtpAsync show progress and run
 * sendOtpRequest or sendOtpVerification on TaskScheduler. They then hide progress, pass success to
 * a Boolean callback and show any localized error. Each send builds a one-entry message from
 * settings, encodes it as compressed JSON, posts it through MmcClient and parses a ClientResult
 * from the reply, falling back to INTERNAL_SERVER_ERROR whenever encoding or sending yields
 * nothing. sendOtpRequest stamps lastOtpRequestMillis, which requestOtpThrottled reads to allow a
 * resend at most once per minute.
 */
package app.activation;

import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.MessageException;
import com.velledex.agent.messaging.model.ClientMessage;
import com.velledex.agent.messaging.model.ClientResult;
import com.velledex.agent.messaging.model.OtpRequestFromClient;
import com.velledex.agent.messaging.model.OtpRequestResult;
import com.velledex.agent.messaging.model.OtpVerifyFromClient;
import com.velledex.agent.messaging.model.OtpVerifyResult;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.TaskScheduler;
import app.settings.WifiSecurityHelper;
import app.status.ActivationUi;
import app.codec.JsonParser;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import agent.console.MmcClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Requests and verifies one-time passwords with the management console.
 */
public class OtpClient {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ActivationManager.class.getSimpleName());

    /**
     * Posts the encoded requestOtp and verifyOtp messages to the console address from settings and
     * returns the reply.
     */
    public final MmcClient controlSender;
    /**
     * Supplies the agent GUID, the console address, the phone number, the entered OTP code and the
     * simulation switches.
     */
    public final SettingsStore2 settings;
    public final ActivationUi uiHandler;
    public final JsonParser jsonCodec;
    public final VpnBase appInfo;

    /**
     * Wall-clock time of the latest sendOtpRequest call, 0 before the first one;
     * requestOtpThrottled measures the resend interval from it.
     */
    public long lastOtpRequestMillis = 0;
    /**
     * In seconds; requestOtpThrottled multiplies it by 1000 to compare it with milliseconds and
     * also inserts it into the too-soon message.
     */
    private static final int resendOtpMinimumIntervalInSeconds = 60;

    static {
        // the OTP setup steps; the list is built but not kept
        new ArrayList<SetupStepConfig.SetupWizardStepAction>() {{
            add(SetupStepConfig.SetupWizardStepAction.OTP_VERIFICATION_IS_SUBSCRIBER);
            add(SetupStepConfig.SetupWizardStepAction.OTP_VERIFICATION_MSISDN);
            add(SetupStepConfig.SetupWizardStepAction.OTP_VERIFICATION_CODE);
            add(SetupStepConfig.SetupWizardStepAction.OTP_VERIFICATION_RESEND);
        }};
    }

    /**
     * Maps each result to the name of its LocalizedTextConfig string; results not listed here get
     * no tag, so localizeResult returns null and no error is shown for them.
     */
    public static Map<ClientResult, String> resultMessages = new HashMap<ClientResult, String>() {{
        put(ClientResult.SUCCESSFUL, "");
        put(ClientResult.INVALID_ACCOUNT, LocalizedTextConfig.CustomizableStrings.otpErrorMessageInvalideAccount.name());
        put(ClientResult.AGENT_OTP_ERROR, LocalizedTextConfig.CustomizableStrings.otpErrorMessageAgentOtpError.name());
        put(ClientResult.NOT_FOUND, LocalizedTextConfig.CustomizableStrings.otpErrorMessageNotFound.name());
        put(ClientResult.TOO_MANY_REQUESTS_EXCEPTION, LocalizedTextConfig.CustomizableStrings.otpErrorMessageTooManyRequestsException.name());
        put(ClientResult.EXPIRED_CODE, LocalizedTextConfig.CustomizableStrings.otpErrorMessageExpiredCode.name());
        put(ClientResult.INTERNAL_SERVER_ERROR, LocalizedTextConfig.CustomizableStrings.otpErrorMessageInternalServerError.name());
        put(ClientResult.SEND_OTP_MESSAGE_FAILED, LocalizedTextConfig.CustomizableStrings.otpErrorMessageSendOtpMessageFailed.name());
        put(ClientResult.MISSING_BILLING_METHOD, LocalizedTextConfig.CustomizableStrings.otpErrorMessageMissingBillingMethod.name());
    }};


    public OtpClient(
            MmcClient controlSender,
            SettingsStore2 settings,
            ActivationUi uiHandler,
            JsonParser jsonCodec,
            VpnBase appInfo) {
        this.controlSender = controlSender;
        this.settings = settings;
        this.uiHandler = uiHandler;
        this.jsonCodec = jsonCodec;
        this.appInfo = appInfo;
    }

    // Encoding helpers used by sendOtpRequest/sendOtpVerification below
    public static byte[] encodeOtpRequest(
            List<OtpRequestFromClient> otpRequestFromClients,
            String agentGuid,
            Date now,
            JsonParser jsonCodec) {
        // Builds the envelope sent to the console: a ClientMessage holding one OtpRequestResult
        // that carries the entries, the agent GUID and the current time in milliseconds.
        ClientMessage<OtpRequestResult> clientMessage = new ClientMessage<>();
        List<OtpRequestResult> otpRequestResultList = new ArrayList<>();
        OtpRequestResult otpRequestResult = new OtpRequestResult();
        // A null list is replaced by a single blank entry, so the message always holds at least
        // one OTP item.
        if (otpRequestFromClients == null) {
            otpRequestFromClients = new ArrayList<>();
            otpRequestFromClients.add(new OtpRequestFromClient());
        }
        otpRequestResult.setOtpList(otpRequestFromClients);
        otpRequestResult.setAgentGuid(agentGuid);
        otpRequestResult.setServerDateTimeMillis(now.getTime());
        otpRequestResultList.add(otpRequestResult);
        clientMessage.setItemList(otpRequestResultList);
        String json = jsonCodec.toJson(clientMessage);
        logger.debug("encodeOtpRequestOrNull JSON={}", json);
        // A null JSON string yields null bytes, which the senders turn into INTERNAL_SERVER_ERROR;
        // exceptions from toJson or compression propagate, and the senders catch them as
        // RuntimeException.
        byte[] result = json == null ? null : ZipUtil.compressString(json);
        return result;
    }

    public static byte[] encodeOtpVerify(
            List<OtpVerifyFromClient> otpVerifyFromClients,
            String agentGuid,
            Date now,
            JsonParser jsonCodec) {
        // Same envelope as encodeOtpRequest, with an OtpVerifyResult around the verification
        // entries; a null list likewise becomes one blank entry, and null JSON gives null.
        ClientMessage<OtpVerifyResult> clientMessage = new ClientMessage<>();
        List<OtpVerifyResult> otpVerifyResultList = new ArrayList<>();
        OtpVerifyResult otpVerifyResult = new OtpVerifyResult();
        if (otpVerifyFromClients == null) {
            otpVerifyFromClients = new ArrayList<>();
            otpVerifyFromClients.add(new OtpVerifyFromClient());
        }
        otpVerifyResult.setOtpList(otpVerifyFromClients);
        otpVerifyResult.setAgentGuid(agentGuid);
        otpVerifyResult.setServerDateTimeMillis(now.getTime());
        otpVerifyResultList.add(otpVerifyResult);
        clientMessage.setItemList(otpVerifyResultList);
        String json = jsonCodec.toJson(clientMessage);
        logger.debug("encodeOtpVerifyOrNull JSON={}", json);
        byte[] result = json == null ? null : ZipUtil.compressString(json);
        return result;
    }

    /**
     * Looks up the string tag for the result and returns its localized text, or null when the tag
     * is absent (as for unlisted results) or fails isNotEmptyString; the async methods show an
     * error only for a non-empty return.
     */
    public static String localizeResult(ClientResult clientResult) {
        String messageTag = resultMessages.get(clientResult);
        String result = WifiSecurityHelper.isNotEmptyString(messageTag) ? LocalizedTextConfig.get(messageTag) : null;
        return result;
    }

    /**
     * Starts from INTERNAL_SERVER_ERROR, so empty content or a JSONException leaves that default
     * as the result.
     */
    public static ClientResult parseClientResult(String contentText, JsonParser jsonCodec) {
        ClientResult result = ClientResult.INTERNAL_SERVER_ERROR;

        if (!StringUtils.isEmptyString(contentText)) {
            try {
                final ClientMessage clientMessage = jsonCodec.parseInto(contentText, ClientMessage.class);
                // also checks that the content is a JSON object
                new JSONObject(contentText);
                // Reached only after both parses succeed; content that is not a JSON object keeps
                // the default even if parseInto accepted it.
                result = clientMessage.getClientResult();
            } catch (JSONException e) {
                logger.error("Failed to parse ccmContentText: {}", contentText);
            }
        }
        return result;
    }

    /**
     * Reads the setting on every call; -1 turns simulation off, and any other value selects a
     * result by ordinal.
     */
    public final ClientResult simulatedRequestResult() {
        return toClientResult(settings.getIntValue(SettingKey.SIMULATE_OTP_REQUEST_RESPONSE));
    }

    public final ClientResult simulatedVerifyResult() {
        return toClientResult(settings.getIntValue(SettingKey.SIMULATE_OTP_VERIFICATION_RESPONSE));
    }

    /**
     * -1 yields null, meaning no simulation; any other value indexes ClientResult.values(), so 0
     * gives the first declared constant and a value outside the range throws
     * ArrayIndexOutOfBoundsException.
     */
    public final ClientResult toClientResult(int simulatedClientResultOrdinal) {
        return simulatedClientResultOrdinal == -1 ? null : ClientResult.values()[simulatedClientResultOrdinal];
    }

    /**
     * Needs lastOtpRequestMillis set by an earlier sendOtpRequest. Inside the interval it shows a
     * too-soon error and reports false without contacting the console; otherwise it behaves like
     * requestOtpAsync.
     */
    public void requestOtpThrottled(final SimpleCallbackAPI<Boolean> callback, final String msisdn) {
        Asserts.assertWithMessage(lastOtpRequestMillis != 0L, "sendOtpRequestDateMillis not set");
        // For example, a request 45 s ago gives 45000 < 60000, so the resend is refused; at 60 s
        // or later it goes through.
        if (System.currentTimeMillis() - lastOtpRequestMillis < resendOtpMinimumIntervalInSeconds * 1000) {
            // Replaces the %%s%% placeholder in the localized message with 60; the pattern
            // contains no regex metacharacters, so it matches literally.
            String message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.otpVerificationResendTooSoonMessage.name()).replaceAll("%%s%%", String.valueOf(resendOtpMinimumIntervalInSeconds));
            uiHandler.showError(null, message);
            callback.callback(false);
        } else {
            requestOtpAsync(callback, msisdn);
        }
    }

    /**
     * Shows progress on the calling thread, then does the network work on a TaskScheduler worker;
     * the callback and the error display also run on that worker.
     */
    public void requestOtpAsync(final SimpleCallbackAPI<Boolean> callback, final String msisdn) {
        uiHandler.showProgress();
        TaskScheduler.INSTANCE.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ClientResult clientResult = sendOtpRequestFromCallback(OtpClient.this, msisdn);
                        getUiHandler(OtpClient.this).hideProgress();
                        // Only SUCCESSFUL reports true; every other result, simulated or real,
                        // reports false and is logged.
                        switch (clientResult) {
                            case SUCCESSFUL:
                                callback.callback(true);
                                break;
                            default:
                                callback.callback(false);
                                logger.warn("OtpRequest !SUCCESSFUL: {}", clientResult.name());
                                break;
                        }
                        // Runs after the callback, so any error display follows the caller's own
                        // handling of the result.
                        String errorMessage = localizeResult(clientResult);
                        if (!StringUtils.isEmptyString(errorMessage)) {
                            getUiHandler(OtpClient.this).showError(null, errorMessage);
                        }
                    }
                });
    }

    /**
     * Blocking. Returns the simulated result when one is configured; otherwise sends a requestOtp
     * message and parses the reply, returning INTERNAL_SERVER_ERROR when encoding or sending
     * produces nothing.
     */
    public final ClientResult sendOtpRequest(final String msisdn) {
        // Stamped before any other step, so simulated and failed attempts also start the resend
        // interval.
        lastOtpRequestMillis = System.currentTimeMillis();
        // simulated response configured in the settings
        if (simulatedRequestResult() != null) {
            try {
                // Waits 3000 ms before the configured result is returned; an interrupt ends the
                // wait early and is not rethrown.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            return simulatedRequestResult();
        }

        String agentGuid = settings.getStringValue(SettingKey.MMC_AGENT_GUID);
        List<OtpRequestFromClient> otpFromClientList = new ArrayList<>();
        OtpRequestFromClient otpFromClient = new OtpRequestFromClient();
        // The phone number comes from the MSISDN setting, while the msisdn argument is read as a
        // ProductBillingMethod constant name; valueOf throws IllegalArgumentException if it names
        // none, and that happens outside the try below.
        otpFromClient.setPhoneNumber(settings.getStringValue(SettingKey.MSISDN));
        otpFromClient.setProductBillingMethod(ProductBillingMethod.valueOf(msisdn));
        otpFromClientList.add(otpFromClient);
        ClientControlMessage clientControlMessage = null;

        byte[] encodedOtpResult;
        try {
            encodedOtpResult = encodeOtpRequest(otpFromClientList, agentGuid, new Date(), jsonCodec);
        } catch (RuntimeException e) {
            logger.error("sendOtpRequestClientMessage encodedOtpResult failed. message={}", e.getMessage());
            encodedOtpResult = null;
        }
        // Covers both a null JSON result and a caught encoding exception.
        if (encodedOtpResult == null) {
            logger.error("sendOtpRequestClientMessage encodedOtpResult is null");
            return ClientResult.INTERNAL_SERVER_ERROR;
        }
        // Adds the zip content headers and the application name on top of the agent headers from
        // buildHeaders; contentLength is the compressed byte count.
        Map<String, String> headers = app.settings.MmcClient.buildHeaders(agentGuid);
        headers.put("contentType", "application/zip");
        headers.put("contentLength", String.valueOf(encodedOtpResult.length));
        headers.put(AgentRequestHeader.APPLICATION_NAME.getToken(), appInfo.getAppName());

        try {
            clientControlMessage = (ClientControlMessage)
                    controlSender.send("requestOtp",
                    settings.getStringValue(SettingKey.MMC_ADDRESS),
                    headers,
                    encodedOtpResult,
                    true,
                    new ClientControlMessage());
        } catch (IOException | MessageException | TimeoutException e) {
            logger.error("sendOtpClientMessage exception: {}", e.getMessage());
        }
        // Null when send threw one of the caught exceptions or returned null.
        if (clientControlMessage == null) {
            logger.error("sendOtpRequestClientMessage clientControlMessage is null");
            return ClientResult.INTERNAL_SERVER_ERROR;
        }

        String responseCode = clientControlMessage.getResponseCode();
        if (responseCode == null) {
            responseCode = ""; // avoid NPE at equals() call below.
        }
        // A non-200 code is only logged; the result still comes from the content text, which falls
        // back to INTERNAL_SERVER_ERROR if it is empty or unparsable.
        if (!responseCode.equals("200")) {
            logger.error("sendOtpRequestClientMessage - Exception on server side error code:{}", responseCode);
        }

        ClientResult clientResult = parseClientResult(clientControlMessage.getContentText(), jsonCodec);
        return clientResult;
    }

    /**
     * Same flow as requestOtpAsync, but runs sendOtpVerification on the worker and applies no
     * throttling.
     */
    public void verifyOtpAsync(final SimpleCallbackAPI<Boolean> callback,
                               final String otpVerificationMessageTag) {
        uiHandler.showProgress();
        TaskScheduler.INSTANCE.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ClientResult clientResult = verifyOtpFromCallback(OtpClient.this, otpVerificationMessageTag);
                        getUiHandler(OtpClient.this).hideProgress();
                        switch (clientResult) {
                            case SUCCESSFUL:
                                callback.callback(true);
                                break;
                            default:
                                callback.callback(false);
                                logger.warn("OtpVerification !SUCCESSFUL: {}", clientResult.name());
                                break;
                        }
                        String errorMessage = localizeResult(clientResult);
                        if (!StringUtils.isEmptyString(errorMessage)) {
                            getUiHandler(OtpClient.this).showError(null, errorMessage);
                        }
                    }
                });
    }

    /**
     * Blocking counterpart of sendOtpRequest for verifyOtp; it does not touch
     * lastOtpRequestMillis.
     */
    public final ClientResult sendOtpVerification(final String otpVerificationMessageTag) {
        // simulated response configured in the settings
        if (simulatedVerifyResult() != null) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            return simulatedVerifyResult();
        }

        String agentGuid = settings.getStringValue(SettingKey.MMC_AGENT_GUID);
        List<OtpVerifyFromClient> otpFromClientList = new ArrayList<>();
        OtpVerifyFromClient otpFromClient = new OtpVerifyFromClient();
        // Sends the code stored under ACTIVATION_OTP_CODE, so that code must be saved in settings
        // before this runs.
        otpFromClient.setOtp(settings.getStringValue(SettingKey.ACTIVATION_OTP_CODE));
        otpFromClientList.add(otpFromClient);

        ClientControlMessage clientControlMessage = null;

        byte[] encodedOtpResult;
        try {
            encodedOtpResult = encodeOtpVerify(otpFromClientList, agentGuid, new Date(), jsonCodec);
        } catch (RuntimeException e) {
            logger.error("sendOtpVerificationClientMessage encodedOtpResult exception={}", e.getMessage());
            encodedOtpResult = null;
        }
        if (encodedOtpResult == null) {
            logger.error("sendOtpVerificationClientMessage encodedOtpResult is null");
            return ClientResult.INTERNAL_SERVER_ERROR;
        }
        // Unlike the request, no application-name header is added here.
        Map<String, String> headers = app.settings.MmcClient.buildHeaders(agentGuid);
        headers.put("contentType", "application/zip");
        headers.put("contentLength", String.valueOf(encodedOtpResult.length));
        try {
            clientControlMessage = (ClientControlMessage)
                    controlSender.send("verifyOtp",
                    settings.getStringValue(SettingKey.MMC_ADDRESS),
                    headers,
                    encodedOtpResult,
                    true,
                    new ClientControlMessage());
        } catch (IOException | MessageException | TimeoutException e) {
            logger.error("sendOtpVerificationClientMessage sendMessage exception={}", e.getMessage());
        }

        if (clientControlMessage == null) {
            logger.error("sendOtpVerificationClientMessage clientControlMessage is null");
            return ClientResult.INTERNAL_SERVER_ERROR;
        }
        String responseCode = clientControlMessage.getResponseCode();
        if (responseCode == null) {
            responseCode = ""; // avoid NPE at equals() call below.
        }
        // As in sendOtpRequest, a non-200 code is only logged, and the content text still decides
        // the result.
        if (!responseCode.equals("200")) {
            logger.error("sendOtpVerificationClientMessage - Exception on server side error code:{}", responseCode);
        }
        ClientResult clientResult = parseClientResult(clientControlMessage.getContentText(), jsonCodec);
        return clientResult;
    }

    /**
     * Lets the anonymous Runnables reach the UI handler through OtpClient.this.
     */
    public static ActivationUi getUiHandler(OtpClient otpClient) {
        return otpClient.uiHandler;
    }

    /**
     * Runs the blocking verification for the worker in verifyOtpAsync.
     */
    public static ClientResult verifyOtpFromCallback(OtpClient otpClient, String otpVerificationMessageTag) {
        return otpClient.sendOtpVerification(otpVerificationMessageTag);
    }

    /**
     * Runs the blocking request for the worker in requestOtpAsync.
     */
    public static ClientResult sendOtpRequestFromCallback(OtpClient otpClient, String msisdn) {
        return otpClient.sendOtpRequest(msisdn);
    }
}
