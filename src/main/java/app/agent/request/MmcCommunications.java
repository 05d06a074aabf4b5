/*
 * Builds request parameter maps for license, product and purchase operations, sends them to the
 * MMC address held in settings, and turns the JSON replies into license or product lists. Each
 * operation takes a fresh map from the RequestParamBuilder, adds its own headers, and passes it
 * with an operation name and an optional JSON body to sendClientMessage. That method makes up to
 * two attempts through the MmcClient and hands 200 JSON replies to parseClientMessage. The caller
 * then filters the item list by type and returns a ClientOutcome, a boolean or a product list.
 * Product and token requests first poll the providerInitializing flag through waitForProviderInit.
 */
package app.agent.request;

import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.MessageException;
import com.velledex.agent.messaging.model.ClientMessage;
import com.velledex.agent.messaging.model.ClientResult;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.agent.messaging.model.ProductLicenseForClient;
import com.velledex.agent.messaging.model.Purchase;
import com.velledex.utilities.exceptions.MissingPermissionException;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import agent.console.MmcClient;
import app.billing.core.ProductLoadException;
import app.billing.smf.SmfWrapperException;
import app.codec.JsonPrimitive;
import app.codec.JsonParserImpl;
import app.codec.JsonObject;
import app.codec.JsonArrayImpl;
import app.codec.JsonValue;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.slf4j.Logger;

/**
 * Sends requests to MMC and receives its responses.
 */
public class MmcCommunications {
    public static String productTableName = "mobo_products";
    public static String licenseTableName = "mobo_licenses";
    public static String ssidKey = "ssid";
    /**
     * One static parser shared by every instance, used both to decode response bodies in
     * parseClientMessage and to encode purchase bodies in encodePurchases.
     */
    public static JsonParserImpl jsonMapper = new JsonParserImpl();
    public static final Logger log = MoboLogger.INSTANCE
            .getLogger(MmcCommunications.class.getSimpleName());
    /**
     * With 60 and a poll of 5, waitForProviderInit sleeps at most twelve uninterrupted times
     * before giving up, because totalWait reaches 60 after the twelfth sleep.
     */
    public static int maxProviderWaitSeconds = 60;
    public static int providerPollSeconds = 5;

    /**
     * Transport used by sendClientMessage for every request; this class never talks to the network
     * by itself.
     */
    public final MmcClient messageSender;

    /**
     * Only read in this class, by waitForProviderInit, which blocks while it is true.
     */
    public boolean providerInitializing = false;

    public final String deviceId;

    /**
     * Passed to every getParams or buildParamMap call, so one instance always builds parameters
     * for the same mode.
     */
    public final boolean testMode;
    public SettingsStore2 settings;
    public RequestParamBuilder requestParameters;

    /**
     * Stores the collaborators; every request method reads the parameter builder, the settings
     * store and the sender from these fields.
     */
    public MmcCommunications(String deviceId, RequestParamBuilder requestBuilder,
            SettingsStore2 settingsStore, boolean testMode, MmcClient sender,
            VpnBase serviceContext) {
        this.deviceId = deviceId;
        this.requestParameters = requestBuilder;
        this.settings = settingsStore;
        this.testMode = testMode;
        this.messageSender = sender;
    }

    /**
     * Looks up the item class for the operation name in ClientControlMessage.messageClasses, then
     * reads error, userMessage and clientResult from the body, each in its own try. A missing or
     * mistyped field therefore leaves only that value null. For example, the body
     * {"clientResult":"SUCCESSFUL"} yields a message with a SUCCESSFUL result and null error, user
     * message and item list.
     */
    public static ClientMessage<?> parseClientMessage(ClientControlMessage response, String op) {
        Class<?> itemClass = ClientControlMessage.messageClasses.get(op);

        JsonObject jsonMsg = (JsonObject) jsonMapper.parseObject(response.getContentText());
        String userMessage = null;
        ClientResult clientResult = null;
        String error = null;

        try {
            error = jsonMsg.get("error").toString();
        } catch (RuntimeException e) {
            log.debug("JSON Parsing: error is null");
        }
        try {
            userMessage = ((JsonPrimitive) jsonMsg.get("userMessage")).getString();
        } catch (RuntimeException e) {
            log.debug("JSON Parsing: userMessage null");
        }
        try {
            // valueOf throws for any name that is not a ClientResult constant, and the catch below
            // then leaves clientResult null.
            clientResult = ClientResult
                    .valueOf(((JsonPrimitive) jsonMsg.get("clientResult")).getString());
            log.warn("clientResult: {}", clientResult.toString());
        } catch (RuntimeException e) {
            log.warn("JSON Parsing: ClientResult");
        }
        List<?> list = null;
        // The item list is the body's itemList array; an empty or null body, or a body without
        // the array, leaves the list null rather than empty.
        if (response.getContentText() != null && !response.getContentText().isEmpty()) {
            try {
                JsonValue items = jsonMsg.get("itemList");
                // Only a JSON array under itemList is parsed; a missing key or any other JSON type
                // gives a null list, and a parse failure is logged and also leaves it null.
                list = items instanceof JsonArrayImpl
                        ? jsonMapper.parseList(((JsonArrayImpl) items).array.toString(), itemClass) : null;
                if (list != null) {
                    log.warn("{} itemList size: {}", op, list.size());
                }
            } catch (RuntimeException e) {
                log.warn("itemList Parse Exception: ", e);
            }
        }

        ClientMessage<?> clientMessage = new ClientMessage(error, clientResult, list, userMessage);

        return clientMessage;
    }

    /**
     * Sends one request and returns the parsed reply, or null when nothing usable came back. Slot
     * 0 of the clientMessage array is an out-parameter that receives the last raw response
     * received. A disabled MMC returns a non-null message that carries the "MMC Disabled" error
     * and user message with no result and no items. Callers that only test for null therefore
     * count that message as a reply.
     */
    public ClientMessage<?> sendClientMessage(ClientControlMessage[] clientMessage,
            Map<String, String> nameValuePairMap, String messageName, byte[] message,
            SettingsStore2 settings, Logger log) {

        // An empty MMC_ADDRESS setting is the disabled switch; nothing is sent then.
        if (settings.getStringValue(SettingKey.MMC_ADDRESS).isEmpty()) {
            log.debug("doClientMessage - MMC DISABLED");
            return new ClientMessage("MMC Disabled", null, null, "MMC Disabled");
        }

        String agentGuid = nameValuePairMap.get(AgentRequestHeader.AGENT_GUID.getToken());
        log.warn("doClientMessage agentGuid: {} messageType: {}", agentGuid, messageName);

        ClientMessage<?> result = null;
        // A missing agent GUID or the value "0" returns null before any attempt.
        if ((agentGuid != null) && (!agentGuid.equals("0"))) {
            // Two attempts at most. Only an IOException or TimeoutException, a null response or a
            // 504 code lets the loop reach its second pass; every other outcome returns during the
            // current pass.
            for (int i = 0; i < 2; i++) {
                try {
                    log.debug("i: {}", i);

                    if (message != null) {
                        log.warn("blob size: " + message.length);
                    }
                    log.warn("nameValuePairMap size: {}", nameValuePairMap.size());

                    ClientControlMessage response = new ClientControlMessage();
                    // The sender gets a fresh response object to fill, the MMC address and the
                    // current time in milliseconds, and its return value replaces that object.
                    response = (ClientControlMessage) messageSender.sendWithTimeout(messageName, settings.getStringValue(
                            SettingKey.MMC_ADDRESS), nameValuePairMap, message, true,
                            System.currentTimeMillis(), response);

                    if (response != null) {
                        clientMessage[0] = response;
                        String responseCode = response.getResponseCode();
                        if (responseCode != null && !responseCode.equals("")) {
                            // A 504 does not return, so the loop falls through to the next
                            // attempt; after the second 504 the method returns null from the end.
                            if (responseCode.equals("504")) {
                                log.warn("responseCode was 504.");
                            } else if (responseCode.equals("200")) {
                                // The content type must equal "application/json" exactly; a
                                // parameter suffix such as a charset takes the else branch.
                                if (response.getContentType().equals("application/json")) {

                                    log.warn("Got client msg: type: {} responseCode: {}",
                                            messageName, response.getResponseCode());

                                    result = parseClientMessage(response, messageName);

                                    // A reply without an item list is returned as is, whatever its
                                    // clientResult says.
                                    if (result.getItemList() == null) {
                                        log.warn("No Items found...");
                                        return result;
                                    }

                                    // The reply is kept when the result is missing, SUCCESSFUL, or
                                    // the list has items. For example, DUPLICATE_PRODUCT_LICENSE
                                    // with an empty list gives null, while the same result with
                                    // one item is returned.
                                    if (result.getClientResult() == null || result.getClientResult()
                                            .equals(ClientResult.SUCCESSFUL) || !result
                                            .getItemList().isEmpty()) {
                                        return result;
                                    }
                                    log.error("clientMessage error: {} itemList.isEmpty() return null",
                                            result.getClientResult());
                                    return null;
                                } else {
                                    log.error(
                                            "Invalid content type =" + response.getContentType());
                                    // result is still null at this point, because it is only
                                    // assigned in the JSON branch, which always returns.
                                    return result;
                                }
                            } else {
                                // Any other code, such as 500, gives up at once without a second
                                // attempt.
                                log.error("Exception on server side, error code: " + responseCode);
                                return null;
                            }
                        } else {
                            log.error("ERROR: Missing responseCode.");
                            return null;
                        }
                    } else {
                        log.error("ClientControlMessage is null but shouldn't be.");
                    }
                } catch (IOException | TimeoutException e) {
                    log.error("doClientMessage retry exception {}", e.getMessage());
                } catch (MessageException e1) {
                    log.error("doClientMessage MessageException", e1);
                    // A MessageException ends both attempts; result is still null here, for the
                    // same reason as in the content type branch.
                    return result;
                }
            }
        } else {
            log.warn("no agent guid found");
            return null;
        }
        return result;
    }

    /**
     * Asks for licenses with the billing provider sync header set to "false".
     */
    public ClientOutcome getLicenses3(String productId) {
        log.debug("getLicenses()");
        return getLicensesSynced(productId, false);
    }

    /**
     * Returns null when the parameters cannot be built, when sendClientMessage returns null, or
     * when any returned license fails licenseIsValid. Otherwise it returns an outcome whose list
     * may be empty. A null clientResult becomes UNKNOWN_ERROR. So a disabled MMC yields
     * UNKNOWN_ERROR, an empty list and the user message "MMC Disabled".
     */
    public ClientOutcome getLicensesSynced(String productId, boolean doSync) {
        Logger log = MmcCommunications.log;
        log.debug("getLicenses()");

        Map<String, String> nameValuePairMap;

        try {
            nameValuePairMap = requestParameters.getParams(testMode);
        } catch (Exception e) {
            log.error("getBasicParameterMap error: " + e);
            return null;
        }

        nameValuePairMap.put(AgentRequestHeader.PRODUCT_ID.getToken(), productId);
        // The request always asks for invisible licenses as well, through the
        // INCLUDE_INVISIBLE_LICENSE header.
        includeInvisibleLicenses(nameValuePairMap);
        nameValuePairMap.put(AgentRequestHeader.SYNC_WITH_BILLING_PROVIDER.getToken(),
                doSync ? "true" : "false");
        log.warn("getLicense, nameValuePairMap: {}", nameValuePairMap);

        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];
        ClientMessage<?> clientMessage = sendClientMessage(clientMsgResult,
                nameValuePairMap, "getActiveLicense", null, settings, log);

        List<License> result = new LinkedList<License>();

        if (clientMessage == null) {
            return null;
        }

        if (clientMessage.getItemList() != null && !clientMessage.getItemList().isEmpty()) {
            for (int i = 0; i < clientMessage.getItemList().size(); i++) {
                if (clientMessage.getItemList().get(i) instanceof ProductLicenseForClient) {
                    ProductLicenseForClient pfc = (ProductLicenseForClient) clientMessage
                            .getItemList().get(i);
                    if (pfc.licenseIsValid()) {
                        result.add(new License(pfc,
                                settings.getLongValue(SettingKey.BILLING_SUB_GRACE_PERIOD_MS),
                                settings.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS)));
                    } else {
                        // One invalid license discards every license collected so far, not just
                        // that one.
                        return null;
                    }
                } else {
                    // Items of another type are logged and skipped; they do not fail the call.
                    log.error("Invalid class expected: ProductLicenseForClient was: " + clientMessage
                            .getItemList().get(i).getClass().getName());
                }
            }
        } else {
            log.warn("No Licenses for Client.");
        }
        ClientResult clientResult = clientMessage.getClientResult();
        return new ClientOutcome(clientResult == null
                                 ? ClientResult.UNKNOWN_ERROR
                                 : clientResult, result, clientMessage.getUserMessage());
    }

    /**
     * Blocks until provider initialization ends or times out, then reads the NAI value from the
     * parameter builder with the argument false; its checked exceptions reach the caller.
     */
    public String getAgentToken() throws MissingPermissionException, SmfWrapperException {
        waitForProviderInit();
        return requestParameters.getSprintNai(false);
    }

    /**
     * Returns as soon as providerInitializing is false, or once the counted wait reaches
     * maxProviderWaitSeconds; it does not throw on timeout. An interrupted sleep adds nothing to
     * totalWait, so each interruption adds another pass to the loop.
     */
    public final void waitForProviderInit() {
        log.debug("smf: checkAndWaitForProviderInitialization: wait");
        int totalWait = 0;

        while (providerInitializing) {
            if (totalWait >= maxProviderWaitSeconds) {
                return;
            } else {
                log.warn("smf: wait for provider init totalWait: {}", totalWait);
                try {
                    Thread.sleep(providerPollSeconds * 1000);
                    totalWait += providerPollSeconds;
                } catch (InterruptedException e) {
                    log.warn("smf: provider wait interrupted: {}", e);
                }
            }
        }
    }

    /**
     * Returns true for any non-null reply, including the disabled-MMC message and replies whose
     * clientResult is not SUCCESSFUL.
     */
    public boolean deleteAllActive() {
        Logger log = MmcCommunications.log;

        log.warn("DELETE ALL ACTIVE FROM MMC");

        Map<String, String> nameValuePairMap;

        try {
            nameValuePairMap = requestParameters.getParams(testMode);
        } catch (Exception e) {
            log.error("getBasicParameterMap error: " + e);
            return false;
        }

        boolean result = false;
        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];
        ClientMessage<?> clientMessage = sendClientMessage(clientMsgResult,
                nameValuePairMap, "deleteAllActiveLicenses", null, settings, log);
        if (clientMessage != null) {
            result = true;
        }
        return result;
    }

    /**
     * Returns null when MMC is disabled, when parameters fail for a reason other than the two
     * rethrown exceptions, when no reply or item list arrives, or when any product fails
     * productIsValid. An empty item list gives an empty list. The disabled check comes before
     * waitForProviderInit, so a disabled MMC never waits.
     */
    public List<ProductForClient> getProducts2(WifiSecureType category,
            SettingsStore2 settings, boolean suppressExceptions)
            throws MissingPermissionException, ProductLoadException {

        if (settings.getStringValue(SettingKey.MMC_ADDRESS).isEmpty()) {
            log.debug("getProducts - MMC DISABLED");
            return null;
        }

        log.warn("getProducts() category={}", category);
        final Logger log = MmcCommunications.log;
        waitForProviderInit();
        Map<String, String> nameValuePairMap;

        log.warn("getProducts(), ignoreMissingPermission: {}", suppressExceptions);

        try {

            // The second argument is !suppressExceptions, so asking to suppress exceptions lets
            // the builder skip its permission checks.
            nameValuePairMap = requestParameters
                    .buildParamMap(testMode, !suppressExceptions);

        } catch (MissingPermissionException e) {
            log.error("MissingPermissionException");
            // Only these two exception types reach the caller; any other failure below becomes a
            // null return.
            throw e;

        } catch (ProductLoadException e) {
            log.error("MismatchedSubscriberException");
            throw e;

        } catch (Exception e) {
            log.error("getBasicParameterMap error: {}", e);
            return null;
        }

        log.warn("mmcComm getProd build nvpMap: billingMethods: {} productBrand: {} identifier: {}",
                nameValuePairMap.get(AgentRequestHeader.SUPPORTED_BILLING_METHODS.getToken()),
                nameValuePairMap.get(AgentRequestHeader.PRODUCT_BRAND.getToken()),
                nameValuePairMap.get(AgentRequestHeader.SPRINT_NAI.getToken())
        );

        // The category travels as its enum constant name.
        nameValuePairMap.put(AgentRequestHeader.PRODUCT_CATEGORY.getToken(), category.name());

        Long time2 = System.currentTimeMillis();
        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];
        ClientMessage<?> clientMessage = sendClientMessage(clientMsgResult,
                nameValuePairMap, "getProducts", null, settings, log);
        log.warn("getProducts() MMC call elapsedTime(ms)={}", System.currentTimeMillis() - time2);

        // The disabled-MMC message has a null item list, so it ends here as null rather than an
        // empty list.
        if (clientMessage != null && clientMessage.getItemList() != null) {
            List<ProductForClient> result = new ArrayList<ProductForClient>();
            if (clientMessage.getItemList().size() > 0) {
                for (int i = 0; i < clientMessage.getItemList().size(); i++) {
                    if (clientMessage.getItemList().get(i) instanceof ProductForClient) {
                        ProductForClient pfc = (ProductForClient) clientMessage
                                .getItemList().get(i);
                        if (pfc.productIsValid()) {

                            result.add(pfc);
                        } else {
                            log.warn("!pfc.productIsValid()");
                            // One invalid product makes the whole call return null.
                            return null;
                        }
                    } else {
                        log.error("Invalid class expected: ProductForClient was: " + clientMessage
                                .getItemList().get(i).getClass().getName());
                    }
                }
                log.warn("product list size: {}", result.size());
            } else {
                log.warn("No Products for Client.");
            }
            return result;
        } else {
            return null;
        }
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Mutates the given map and returns that same map, so callers may ignore the return value.
     */
    public final Map<String, String> includeInvisibleLicenses(Map<String, String> nvpm) {
        nvpm.put(AgentRequestHeader.INCLUDE_INVISIBLE_LICENSE.getToken(), "TRUE");
        return nvpm;
    }

    /**
     * Reports a purchase of the given license to MMC.
     *
     * @param license        The purchased license.
     * @param purchaseRecord The billing record to attach, or null to send none.
     * @param nvpm           The request parameters, or null to build the basic ones.
     * @return The result and licenses returned by MMC, or null when reporting is disabled or
     *         the request could not be made.
     */
    public ClientOutcome purchase(License license, PurchaseRecord purchaseRecord,
            Map<String, String> nvpm) {
        Logger log = MmcCommunications.log;
        log.warn("MmcPurchaseCommunications purchase: {}", license.getServiceId());
        // The reporting switch is checked before any parameters are built, so a disabled report
        // costs nothing.
        if (settings.getBooleanValue(SettingKey.DISABLE_MMC_REPORTING)) {
            log.warn("MMC purchase reporting disabled for: {}", license.getServiceId());
            return null;
        }

        // A caller-supplied map is used as given and gets the purchase headers added to it
        // directly; reportPurchaseFailed relies on this to pass its result and system codes.
        if (nvpm == null) {
            try {
                nvpm = requestParameters.getParams(testMode);
            } catch (Exception e) {
                log.error("getBasicParameterMap error: " + e);
                return null;
            }
        }

        String expirationStr = "0";
        byte[] purchaseEncoded = null;
        String productId = license.getProductId();
        String licenseId = license.getLicenseId();
        long expiration = license.getExpirationDate();

        nvpm.put(AgentRequestHeader.PRODUCT_ID.getToken(), productId);
        nvpm.put(AgentRequestHeader.LICENSE_ID.getToken(), licenseId);
        includeInvisibleLicenses(nvpm);

        // An expiration of -1 sends no expiration header; any other value is sent as decimal
        // milliseconds.
        if (license.getExpirationDate() != -1) {
            expirationStr = String.valueOf(expiration);
            nvpm.put(AgentRequestHeader.LICENSE_EXPIRATION_DATE.getToken(), expirationStr);
        }

        // A body is only built when the record has purchase data; with no record the request goes
        // out without a body or content headers.
        if (purchaseRecord != null && !StringUtils.isNullOrEmpty(purchaseRecord.getPurchaseData())) {
            nvpm.put(AgentRequestHeader.VERIFICATION_TOKEN.getToken(), purchaseRecord.getPurchaseToken());
            log.warn("purchase nvpm: {}", AgentRequestHeader.VERIFICATION_TOKEN);
            Purchase purchase = new Purchase(license.getLicenseType(), deviceId, productId,
                    licenseId,
                    purchaseRecord.getPurchaseToken(), purchaseRecord.getSignature(), null, null,
                    new Date(purchaseRecord.getPurchaseTime()), new Date(expiration));
            List<Purchase> purchaseList = new ArrayList<>();
            purchaseList.add(purchase);
            log.warn("purchase date: {} exp: {}", purchase.getPurchaseDate(),
                    purchase.getExpirationDate());
            // Also adds the contentType and contentLength entries to nvpm, so the headers match
            // the body that is sent.
            purchaseEncoded = encodePurchasesInto(purchaseList, nvpm);
            if (purchaseEncoded == null) {
                log.error("Failed to encode purchase result");
                return null;
            }
        }

        Date date = new Date();
        // The purchase date header uses the device's default time zone and the fixed pattern
        // month/day/year with 24-hour time.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        nvpm.put(AgentRequestHeader.PURCHASE_DATE.getToken(), df.format(date));

        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];
        ClientMessage<?> clientMessage = sendClientMessage(clientMsgResult,
                nvpm, "purchaseProduct", purchaseEncoded,
                settings, log);
        log.warn("clientMessage: {}", clientMessage);
        if (clientMessage == null) {
            log.warn("clientMessage should not be null.");
            return null;
        }

        ClientResult clientResult = clientMessage.getClientResult();
        List<?> clientList = clientMessage.getItemList();

        // Stays null when the reply has no items, unlike getLicensesSynced, which returns an empty
        // list.
        List<License> result = null;
        if (clientList != null && clientList.size() > 0) {
            result = new ArrayList<License>();
            for (int i = 0; i < clientList.size(); i++) {
                if (clientList.get(i) instanceof ProductLicenseForClient) {
                    ProductLicenseForClient pfc = (ProductLicenseForClient) clientList.get(i);
                    result.add(new License(pfc,
                            settings.getLongValue(SettingKey.BILLING_SUB_GRACE_PERIOD_MS),
                            settings.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS)));
                } else {
                    log.error("Invalid class expected: ProductLicenseForClient was: " + clientList
                            .get(i).getClass().getName());
                }
            }
        } else {
            log.warn("No Licenses for Client");
        }

        // Duplicate and same-level results are only logged as a warning and fall through to the
        // same outcome as SUCCESSFUL; any other result is logged as an error. Both paths build the
        // same outcome.
        if (clientResult == ClientResult.DUPLICATE_PRODUCT_LICENSE
                || clientResult == ClientResult.EXISTING_LICENSE_SAME_LEVEL) {
            log.warn(
                    "This license  or another was already purchased. productId: {} licenseId: {}",
                    productId, licenseId);
        } else if (clientResult != ClientResult.SUCCESSFUL) {
            log.error("MmcPurchaseCommunications purchase failed: {}", clientResult);
            return new ClientOutcome(clientResult, result, clientMessage.getUserMessage());
        }

        log.warn("purchase complete for {}, result list count: {}", license.getServiceId(),
                ((result != null) ? result.size() : 0));
        return new ClientOutcome(clientResult, result, clientMessage.getUserMessage());
    }

    /**
     * Encodes the purchases and, only when that works, records the body's byte count in nvpm. The
     * count is in UTF-8 bytes, not characters, so a body with one two-byte character reports one
     * more than its string length. An IOException is logged and returns null with nvpm unchanged.
     */
    public final byte[] encodePurchasesInto(List<Purchase> purchases, Map<String, String> nvpm) {
        byte[] encodedPurchase = null;
        try {
            encodedPurchase = encodePurchases(purchases);
        } catch (IOException e) {
            log.error("could not encode purchases ", e);
        }
        if (encodedPurchase != null) {
            nvpm.put("contentType", "application/json");
            nvpm.put("contentLength",
                    String.valueOf(encodedPurchase.length));
        }
        return encodedPurchase;
    }

    /**
     * Wraps the purchases as the item list of a ClientMessage and serializes it as UTF-8 JSON. A
     * null list is replaced by a list holding one Purchase made by the no-argument constructor.
     * Returns null when the mapper produces no string.
     */
    public final byte[] encodePurchases(List<Purchase> purchases) throws IOException {
        ClientMessage<Purchase> clientMessage = new ClientMessage<>();
        if (purchases == null) {
            purchases = new ArrayList<>();
            purchases.add(new Purchase());
        }
        clientMessage.setItemList(purchases);
        String jsonString = jsonMapper.toJson(clientMessage);
        if (jsonString != null) {
            log.info("encodePurchases JSON length=" + jsonString.length());
            byte[] utf8 = jsonString.getBytes(Charset.forName("UTF-8"));
            return utf8;
        }
        log.error("failed to encode purchase");
        return null;
    }

    /**
     * Returns true for any non-null reply, whatever its clientResult.
     */
    public boolean deleteActiveLicense(String productId, String licenseId) {
        Logger log = MmcCommunications.log;
        log.debug("remove");

        Map<String, String> nvpm;
        boolean result = false;

        try {
            nvpm = requestParameters.getParams(testMode);
        } catch (Exception e) {
            log.error("getBasicParameterMap error: " + e);
            return false;
        }

        nvpm.put(AgentRequestHeader.PRODUCT_ID.getToken(), productId);
        nvpm.put(AgentRequestHeader.LICENSE_ID.getToken(), licenseId);
        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];
        ClientMessage<?> clientMsg = sendClientMessage(clientMsgResult,
                nvpm, "deleteActiveLicense", null, settings, log);
        if (clientMsg != null) {
            result = true;
        }
        return result;
    }

    /**
     * Unlike the other request methods, getParams runs outside a try here, so its exceptions reach
     * the caller. The call returns false only when encoding fails or no reply comes back.
     */
    public boolean reportPurchases(List<Purchase> purchases) {
        log.debug("reportPurchase()");
        for (Purchase purchase : purchases) {
            log.warn("Report Purchase: {}, expiration: {}",
                    purchase.getLicenseId(),
                    purchase.getExpirationDate());
        }
        Map<String, String> nvpm = requestParameters.getParams(testMode);
        byte[] purchaseEncoded = encodePurchasesInto(purchases, nvpm);

        if (purchaseEncoded == null) {
            return false;
        }
        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];
        ClientMessage<?> clientMessage = sendClientMessage(clientMsgResult,
                nvpm, "purchaseProduct", purchaseEncoded, settings, log);
        if (clientMessage == null) {
            log.error("report purchases failed.");
            return false;
        }
        return true;
    }

    /**
     * Reports a failed purchase to MMC.
     *
     * @param license    The license whose purchase failed.
     * @param resultCode The result code of the failure.
     * @param systemCode The system code of the failure.
     */
    public void reportPurchaseFailed(License license, int resultCode, String systemCode) {
        // Builds the basic parameters, adds the result and system codes, and sends them through
        // purchase with no purchase record. The request therefore carries no body, and purchase
        // adds the product, license, expiration and date headers. The outcome of purchase is
        // discarded.
        log.warn(
                "reportPurchaseFailed with resultCode: {} systemCode: {}", String.valueOf(resultCode),
                systemCode);

        Map<String, String> nvpm = null;

        try {
            nvpm = requestParameters.getParams(testMode);
        } catch (Exception e) {
            log.error("getBasicParameterMap error:{} ", e.getMessage());
        }
        nvpm.put(AgentRequestHeader.RESULT_CODE.getToken(), String.valueOf(resultCode));
        nvpm.put(AgentRequestHeader.SYSTEM_CODE.getToken(), systemCode);
        purchase(license, null, nvpm);
    }

    /**
     * Sends a cancelProduct request with the product, license, purchase token and billing method.
     * REPORT_ONLY is added only when reportOnly is true and is absent otherwise. A null reply
     * becomes an UNKNOWN_ERROR outcome instead of null, so this method returns null only when the
     * parameters cannot be built.
     */
    public ClientOutcome unsubscribe(String productId,
            String licenseId, ProductBillingMethod billingMethod, String purchaseToken,
            boolean reportOnly) {
        Logger log = MmcCommunications.log;
        log.warn("unsubscribe");
        Map<String, String> nvpm = null;
        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];

        try {
            nvpm = requestParameters.getParams(testMode);
        } catch (Exception e) {
            log.error("getBasicParameterMap error: " + e);
            return null;
        }

        nvpm.put(AgentRequestHeader.PRODUCT_ID.getToken(), productId);
        nvpm.put(AgentRequestHeader.LICENSE_ID.getToken(), licenseId);
        nvpm.put(AgentRequestHeader.VERIFICATION_TOKEN.getToken(), purchaseToken);
        nvpm.put(
                AgentRequestHeader.BILLING_SUBSCRIBER_BILLING_METHOD.getToken(),
                billingMethod.name());
        if (reportOnly) {
            nvpm.put(AgentRequestHeader.REPORT_ONLY.getToken(), "true");
        }
        includeInvisibleLicenses(nvpm);

        ClientMessage<?> clientMessage = sendClientMessage(clientMsgResult,
                nvpm, "cancelProduct", null, settings, log);
        List<License> result;
        ClientOutcome output = null;
        if (clientMessage == null) {
            log.error("unsub mmc clientMessage is null");
            return new ClientOutcome(ClientResult.UNKNOWN_ERROR, null, null);
        } else {
            List<?> clientList = clientMessage.getItemList();
            if (clientList.size() > 0) {
                result = new ArrayList<>();
                for (int i = 0; i < clientList.size(); i++) {
                    if (clientList.get(i) instanceof ProductLicenseForClient) {
                        ProductLicenseForClient pfc = (ProductLicenseForClient) clientList.get(i);
                        result.add(new License(pfc,
                                settings.getLongValue(SettingKey.BILLING_SUB_GRACE_PERIOD_MS),
                                settings.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS)));
                    } else {
                        log.error("Invalid class expected: ProductLicenseForClient was: "
                                + clientList.get(i).getClass().getName());
                    }
                }
                output = new ClientOutcome(clientMessage.getClientResult(), result,
                        clientMessage.getUserMessage());
            } else {
                log.error("No Licenses for Client on unsubscribed.");
                // Reaches the assertion helper with false when the reply carries an empty item
                // list; the outcome built next still keeps the server's result and user message.
                Asserts.assertWithMessage(false, "No Licenses for Client on unsubscribed.");
                output = new ClientOutcome(clientMessage.getClientResult(), null,
                        clientMessage.getUserMessage());
            }
        }
        log.warn("Unsubscribe: result: {} message: {} license count: {}",
                clientMessage.getClientResult(),
                clientMessage.getUserMessage(),
                clientMessage.getItemList().size());
        return output;
    }

    /**
     * The logged expiration is the license's current one, while the request carries the
     * expirationDate argument. The call returns true only for a SUCCESSFUL result, so a disabled
     * MMC, whose message has no result, gives false here, unlike the delete methods.
     */
    public boolean updateExpiration(License license, long expirationDate) {
        Logger log = MmcCommunications.log;
        log.warn("updateExpiration: {} {}", license.getLicenseId(), license.getExpirationDate());

        Map <String,String> nvpm = null;
        boolean result = false;

        try {
            nvpm = requestParameters.getParams(testMode);
        } catch (Exception e) {
            log.error("getBasicParameterMap error: " + e);
            return result;
        }

        nvpm.put(AgentRequestHeader.PRODUCT_ID.getToken(), license.getProductId());
        nvpm.put(AgentRequestHeader.LICENSE_ID.getToken(), license.getLicenseId());
        nvpm.put(AgentRequestHeader.LICENSE_EXPIRATION_DATE.getToken(),
                String.valueOf(expirationDate));
        includeInvisibleLicenses(nvpm);
        ClientControlMessage[] clientMsgResult = new ClientControlMessage[1];
        ClientMessage<?> clientMessage = sendClientMessage(clientMsgResult,
                nvpm, "changeExpDate", null, settings, log);
        if (clientMessage != null && clientMessage.getClientResult() != null
                && clientMessage.getClientResult().equals(ClientResult.SUCCESSFUL)) {
            result = true;
        }
        return result;
    }

}
