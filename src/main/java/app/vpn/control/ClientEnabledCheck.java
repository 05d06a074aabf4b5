/*
 * Runs as a periodic task that keeps the client's disabled state in step with the MMC server named
 * by the MMC_ADDRESS setting. Each run first reports a user-disabled client and, separately,
 * detected background execution limits. Then, when the PeriodicCheckManager says the check is due,
 * it asks the MMC whether a disabled client may run again. Both paths read and write flags in the
 * shared SettingsStore2, and a flag changes only after a reply with response code "200". Both
 * return early when the MMC address is empty.
 */
package app.vpn.control;

import com.velledex.agent.messaging.AgentControlMessage;
import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.activation.LicenseUtils;
import app.api.CacheUsageInfo;
import app.cache.file.AbstractConnectionManager;
import app.settings.Labeled;
import app.settings.MmcClient;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.Map;

import org.slf4j.Logger;

/* Checks with the MMC whether the client has been enabled and reports a user-disabled client to it
 */
public class ClientEnabledCheck implements Runnable, Labeled {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ClientEnabledCheck.class.getSimpleName());
    public final PeriodicCheckManager periodicCheckManager;
    public final AbstractConnectionManager connectionDetailsManager;
    public final SettingsStore2 sharedPrefs;
    public final CacheUsageInfo phoneNumberProvider;

    public ClientEnabledCheck(PeriodicCheckManager periodicCheckManager, AbstractConnectionManager connectionDetailsManager, SettingsStore2 sharedPrefs, CacheUsageInfo phoneNumberProvider) {
        this.periodicCheckManager = periodicCheckManager;
        this.connectionDetailsManager = connectionDetailsManager;
        this.sharedPrefs = sharedPrefs;
        this.phoneNumberProvider = phoneNumberProvider;
    }

    /**
     * Returns true only when the MMC replies "200" with an UPDATED header that reads as true;
     * every early exit, validation error or exception yields false. With isSoftwareUpdateWifiOnly
     * set, a device on any other connection type, such as mobile data, does not contact the MMC.
     */
    public final Boolean checkClientEnabled() {
        if (StringUtils.isEmptyString(sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS))) {
            logger.debug("doClientEnabledCheck - MMC DISABLED");
            return false;
        }
        final boolean softwareUpdateWifiOnly = MoboConfigInstance.get().getGlobal().isSoftwareUpdateWifiOnly();

        if (softwareUpdateWifiOnly) {
            final ConnectionType connectionType = connectionDetailsManager.getConnectionType();
            if (connectionType != ConnectionType.WIFI) {
                logger.debug("Skipping client enabled check, ConnectionType=" + connectionType);
                return false;
            }
        }

        // Asks the MMC only when the disabled flag is true.
        if (!sharedPrefs.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
            return false;
        }
        try {
            logger.debug("Check with MMC for enabled client");
            // Headers start from the stored agent GUID. The owner GUID falls back to the global
            // config value when none is stored, and FORCE_UPDATE is sent as "false".
            Map<String, String> headers = MmcClient.buildHeaders(sharedPrefs.getStringValue(SettingKey.MMC_AGENT_GUID));
            String ownerGuid = getOwnerGuid();
            headers.put(AgentRequestHeader.OWNER_GUID.getToken(), ownerGuid);
            headers.put(AgentRequestHeader.FORCE_UPDATE.getToken(), "false");
            AgentControlMessage reply = new AgentControlMessage();
            reply = (AgentControlMessage) MmcClient.sendMessage("checkClientEnabled", sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS), headers, null, true, System.currentTimeMillis(), reply, null, null, null, logger);
            String updatedString = (String) reply.getHeader(AgentRequestHeader.UPDATED);
            String agentGuid = reply.getAgentGuid();
            // Do basic validation of server reply
            String responseCode = reply.getResponseCode();
            // The UPDATED header is checked before the response code, so an error reply without it
            // fails with the "Updated flag missing" message, which still carries the response code
            // and reply text.
            if (updatedString == null || updatedString.equals("")) {
                throw new RuntimeException("Updated flag missing (response: " + responseCode + ", agentGuid:" + agentGuid + ") server response:" + (reply.getContentText() != null ? reply.getContentText() : ""));
            }
            if (responseCode == null || responseCode.equals("")) {
                throw new RuntimeException("Missing response code.");
            }
            if (!responseCode.equals("200")) {
                throw new RuntimeException("Exception on server side, error code: " + responseCode);
            } else {
                // Boolean.valueOf accepts "true" in any letter case. Any other text, such as
                // "yes", gives false, leaves the disabled flag set and is returned as false.
                final Boolean updated = Boolean.valueOf(updatedString);
                if (updated) {
                    logger.warn("Client enabled - activate the client!");
                    sharedPrefs.setBooleanValue(SettingKey.MMC_CLIENT_DISABLED, false);
                    // make sure to launch the scheduler now
                    if (sharedPrefs.getBooleanValue(SettingKey.ENABLED)) {
                        periodicCheckManager.startCacheService();
                    }
                }
                return updated;
            }

        } catch (Throwable e) {
            // Catching Throwable keeps network or parsing failures from escaping run; after
            // logging, control falls through to return false.
            logger.error(e.toString(), e);
        }
        return false;
    }

    /**
     * Can send up to two reports per call, each with its own callback. The first is sent when the
     * client is disabled but was last seen enabled; on success it stores the current enabled value
     * as LAST_SEEN_ENABLED_STATE. The second is sent while background limits are detected but not
     * yet reported; on success it sets BACKGROUND_EXECUTION_LIMITS_MMC_REPORTED, which makes
     * needsBackgroundLimitReport false afterwards. A failed report writes nothing, so it is tried
     * again on the next run.
     */
    public final void reportClientUserDisabled() {
        if (StringUtils.isEmptyString(sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS))) {
            logger.debug("doReportClientUserDisabled - MMC DISABLED");
            return;
        }
        boolean enabled = sharedPrefs.getBooleanValue(SettingKey.ENABLED);
        if (shouldReportDisabled(enabled)) {
            reportUserDisabledToMmc(new SimpleCallbackAPI<Boolean>() {
                @Override
                public void callback(Boolean arg) {
                    if (arg) {
                        sharedPrefs.setBooleanValue(SettingKey.LAST_SEEN_ENABLED_STATE, enabled);
                    }
                }
            });
        }
        if (needsBackgroundLimitReport()) {
            reportUserDisabledToMmc(new SimpleCallbackAPI<Boolean>() {
                @Override
                public void callback(Boolean arg) {
                    if (arg) {
                        sharedPrefs.setBooleanValue(SettingKey.BACKGROUND_EXECUTION_LIMITS_MMC_REPORTED, true);
                    }
                }
            });
        }
    }

    /**
     * Does not return an empty stored value: a null or zero-length MMC_OWNER_GUID is replaced,
     * with an error log, by the owner GUID from the global config.
     */
    public final String getOwnerGuid() {
        String ownerGuid = sharedPrefs.getStringValue(SettingKey.MMC_OWNER_GUID);
        if (ownerGuid == null || ownerGuid.length() == 0) {
            logger.error("No MCOG found - Using Examplesoft default owner guid.");
            ownerGuid = MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid();
        }
        return ownerGuid;
    }


    /**
     * Builds the AUTO_DISABLED header text, and excessive restarts take priority: with both flags
     * set, the result is "excessive restarts". Background limits alone give "background execution
     * limits, but license active" or "background execution limits, no purchase", depending on
     * LicenseUtils.isFeatureEnabled. With neither flag set, the result is the empty string.
     */
    public final String getAutoDisabledReason() {
        String autoDisabledReason;
        if (sharedPrefs.getBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS)) {
            autoDisabledReason = "excessive restarts";
        } else if (sharedPrefs.getBooleanValue(SettingKey.BACKGROUND_EXECUTION_LIMITS_DETECTED)) {
            autoDisabledReason = "background execution limits" + (LicenseUtils.isFeatureEnabled(sharedPrefs, null) ? ", but license active" : ", no purchase");
        } else {
            autoDisabledReason = "";
        }
        return autoDisabledReason;
    }

    /**
     * Sends one report and signals the outcome through callback: true after a "200" reply, and
     * false after a missing or different code or any thrown error. Errors are logged as warnings
     * rather than rethrown.
     */
    public final void reportUserDisabledToMmc(SimpleCallbackAPI<Boolean> callback) {
        try {
            logger.warn("Report user disabled client to MMC, excessiveRestarts={}, backgroundExecutionLimits={}, licenseOrFeatureActive={}",
                    sharedPrefs.getBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS),
                    sharedPrefs.getBooleanValue(SettingKey.BACKGROUND_EXECUTION_LIMITS_DETECTED),
                    LicenseUtils.isFeatureEnabled(sharedPrefs, null));
            String ownerGuid = getOwnerGuid();
            Map<String, String> headers = MmcClient.buildHeaders(sharedPrefs.getStringValue(SettingKey.MMC_AGENT_GUID));
            String phoneNumber = null;
            // The phone number is looked up only when both config flags allow posting it,
            // including while the client is disabled. The provider's "NULL" text is treated as no
            // number.
            if (MoboConfigInstance.get().getGlobal().isPostPhoneNumberToMmc() && MoboConfigInstance.get().getGlobal().isPostPhoneNumberToMmcWhenDisabled()) {
                phoneNumber = phoneNumberProvider.getPhoneNumber(true);
                if (phoneNumber.equals("NULL")) {
                    phoneNumber = "";
                }
            }
            // Without a usable number, the PHONE_NUMBER header carries the stored DEVICE_GUID
            // instead, for example when posting is turned off in config.
            if (StringUtils.isNullOrEmpty(phoneNumber)) {
                phoneNumber = sharedPrefs.getStringValue(SettingKey.DEVICE_GUID);
            }
            headers.put(AgentRequestHeader.PHONE_NUMBER.getToken(), phoneNumber);
            headers.put(AgentRequestHeader.OWNER_GUID.getToken(), ownerGuid);
            headers.put(AgentRequestHeader.FORCE_UPDATE.getToken(), "false");
            headers.put(AgentRequestHeader.AUTO_DISABLED.getToken(), getAutoDisabledReason());
            AgentControlMessage reply = new AgentControlMessage();
            reply = (AgentControlMessage) MmcClient.sendMessage("userDisabledWelviZa", sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS), headers, null, true, System.currentTimeMillis(), reply, null, null, null, logger);
            String responseCode = reply.getResponseCode();
            // only the response code of the MMC's reply is checked
            if (responseCode == null || responseCode.equals("")) {
                throw new RuntimeException("Missing response code.");
            }
            if (!responseCode.equals("200")) {
                throw new RuntimeException("Exception on server side, error code: " + responseCode);
            } else {
                callback.callback(true);
            }
        } catch (Throwable e) {
            logger.warn(e.toString(), e);
            callback.callback(false);
        }
    }

    public final boolean needsBackgroundLimitReport() {
        return sharedPrefs.getBooleanValue(SettingKey.BACKGROUND_EXECUTION_LIMITS_DETECTED)
                && !sharedPrefs.getBooleanValue(SettingKey.BACKGROUND_EXECUTION_LIMITS_MMC_REPORTED);
    }

    public final boolean shouldReportDisabled(boolean enabled) {
        // Reports only when the client is disabled and the last seen enabled state is
        // still enabled; nothing here changes the store.
        return !enabled && sharedPrefs.getLastSeenEnabledState() && StringUtils.isNotEmptyString(sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS));
    }

    @Override
    public void run() {
        // Reports are attempted on every run. Only the enabled query depends on
        // isClientEnabledCheckDue, and its Boolean result is ignored here.
        reportClientUserDisabled();
        if (periodicCheckManager.isClientEnabledCheckDue()) {
            checkClientEnabled();
        }
    }

    @Override
    public String getLabel() {
        return "ClientEnabledCheck";
    }
}
