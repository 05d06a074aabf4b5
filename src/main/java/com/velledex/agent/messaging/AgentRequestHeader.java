/*
 * Names the request headers an agent can send, each tied to the string token used on the wire.
 * Some headers turn their raw string value into a typed object through parseValue. A static map,
 * built once from every constant, resolves a token back to its header.
 */
package com.velledex.agent.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum AgentRequestHeader {
    AGENT_GUID("agentGuid"),
    IP_ADDRESS("ipAddress"),
    OWNER_GUID("ownerGuid"),
    OWNER_NAME("ownerName"),
    PARENT_GUID("parentGuid"),
    HOST_NAME("hostName"),
    FORCE_UPDATE("forceUpdate"),
    APPLICATION_NAME("appName"),
    AGENT_BUILD("agentBuild"),
    AGENT_VERSION("agentVersion") {
        @Override
        public Object parseValue(String value) {
            // An empty string becomes 0, so "" parses to 0 and "42" to 42. Any other non-numeric
            // text throws NumberFormatException, and null throws NullPointerException at equals.
            return value.equals("") ? 0 : Integer.parseInt(value);
        }
    },
    AGENT_LICENSE_INFO("agentLicenseInfo"),

    /**
     * Unlike AGENT_VERSION there is no empty-string default, so "" throws NumberFormatException
     * here.
     */
    CONTENT_LENGTH("contentLength") { @Override public Object parseValue(String value) { return Integer.valueOf(value); } },
    CONTENT_TYPE("contentType"),

    SERVER_PROPERTY_HASH("serverPropertyHash"),
    UPDATED("updated"),
    PHONE_NUMBER("phoneNumber"),
    DEVICE_GUID("deviceGuid"),
    CONNECTION_TYPE("connectionType"),

    AUTO_DISABLED("autoDisabled"),

    PRODUCT_CATEGORY("productCategory"),
    SPRINT_NAI("sprintNai"),
    PRODUCT_ID("productId"),

    LICENSE_ID("licenseId"),
    LICENSE_EXPIRATION_DATE("licenseExpirationDate"),
    VERIFICATION_TOKEN("verificationToken"),

    BLACKLIST_VERSION("blacklistVersion"),

    MSISDN("msisdn"),
    BOKU_KEY("bokuKey"),
    AGENT_OID("agentOid"),

    BILLING_SUBSCRIBER_ID("billingSubscriberId"),
    BILLING_SUBSCRIBER_BILLING_METHOD("billingSubscriberBillingMethod"),
    SUPPORTED_BILLING_METHODS("supportedBillingMethods"),

    SPRINT_CLIENT_ID("sprintClientId"),
    SPRINT_CLIENT_SECRET("sprintClientSecret"),

    FCM_TOKEN("fcmToken"),

    RESULT_CODE("resultCode"),
    SYSTEM_CODE("systemCode"),
    RESULT_MESSAGE("resultMessage"),

    PACKAGE_NAME("packageName"),
    PRODUCT_BRAND("productBrand"),
    PARTNER("partner"),
    CONTENT_FORMAT("contentFormat"),

    PURCHASE_DATE("purchaseDate"),

    BLACKLIST_CATEGORIES("blacklistCategories"),
    DELETE_ACTIVE_LICENSES_BY_TOKEN("deleteByToken"),
    INCLUDE_INVISIBLE_LICENSE("includeInvisibleLicenses"),

    /**
     * Matches true without regard to case: "TRUE" gives Boolean.TRUE, while "yes", "1" or "" give
     * Boolean.FALSE. A null value throws NullPointerException.
     */
    IS_ENABLED("isEnabled") { @Override public Object parseValue(String value) { return !value.isEmpty() && value.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE; } },

    OPTIMIZATION_LEVEL("optimizationLevel"),
    WIFI_PRIVACY("wifiPrivacy"),
    PROTECT_SECURE_WIFIS("protectSecureWifis"),
    SAFE_WEB_ENABLED("safeWebEnabled"),
    SAFE_WEB_LEVEL("safeWebLevel"),
    WIFI_BONDING_ENABLED("wifiBondingEnabled"),

    NUMBER_OF_AGENTS_TO_RETURN("numberOfAgentsToReturn"),
    FCM_DRY_RUN("fcmDryRun"),
    FCM_TOKEN_STATE("fcmTokenState"),
    DCP_ROLLOVER_REALM("dcpRolloverRealm"),
    REPORT_ONLY("reportOnly"),
    ADMIN_NOTES("adminNotes"),
    INCLUDE_RUNNING_TASKS("includeRunningTasks"),
    DISH_CLIENT_ID("dishClientId"),
    DISH_CLIENT_SECRET("dishClientSecret"),

    IS_PARTNER_TEST_ENVIRONMENT("isPartnerTestEnvironment"),
    SYNC_WITH_BILLING_PROVIDER("syncWithBillingProvider"),

    BILLABLE_EVENT_1("billableEvent1");


    private final String token;

    public static final Map<String, AgentRequestHeader> TOKEN_MAP;

    static {
        // Runs after all constants exist, so values() is complete. If put returns a previous
        // entry, two constants share a token; throwing here fails class initialization, so the
        // enum cannot be used at all.
        Map<String, AgentRequestHeader> aMap = new HashMap();
        for (AgentRequestHeader headerTokenType : AgentRequestHeader.values()) {
            if (aMap.put(headerTokenType.getToken(), headerTokenType) != null) {
                throw new IllegalArgumentException("Duplicate token value: " + headerTokenType.getToken());
            }
        }

        // Wrapped read-only, so no tokens can be added or removed after initialization.
        TOKEN_MAP = Collections.unmodifiableMap(aMap);
    }

    AgentRequestHeader(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Default for headers without an override: the raw string is returned unchanged, so null stays
     * null.
     */
    public Object parseValue(String value) {
        return value;
    }
}
