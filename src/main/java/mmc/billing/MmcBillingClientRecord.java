/*
 * Builds the request parameter map for a billing client. It takes the map from RequestParamBuilder
 * and adds the subscriber number, the billing subscriber id and a brand override. The number comes
 * from the BILLING_TEST_MSISDN setting when that is non-empty, and the request is then also
 * flagged as a partner test environment. Otherwise the number comes from the session's phone
 * number with its country prefix stripped, but only after any configured OTP verification step has
 * been completed. Subclasses supply missingPermissionError, which is thrown when reading the
 * number raises a SecurityException and suppressPermissionsToast is true.
 */
package mmc.billing;

import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.utilities.exceptions.MissingPermissionException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.billing2.SetupWizard;
import app.billing.core.ProductLoadException;
import app.billing.query.dlp.VasResponseParser;
import app.billing.smf.SmfWrapperException;
import app.agent.request.RequestParamBuilder;
import app.settings.StringUtils;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Subclasses must provide missingPermissionError; the parameter building itself is fixed here.
 */
public abstract class MmcBillingClientRecord extends RequestParamBuilder
{
    public static final Logger log = MoboLogger.INSTANCE.getLogger(MmcBillingClientRecord.class.getSimpleName());

    public MmcBillingClientRecord(String methodName, CacheUsageInfo useInfo, SettingsStore2 settingsStore)
    {
        super(methodName, useInfo, settingsStore);
    }

    @Override
    public Map<String, String> buildParamMap(boolean updateNetworkParams, boolean suppressPermissionsToast) throws MissingPermissionException, ProductLoadException
    {
        log.warn("getBasicParameterMap");
        String id = null;
        Map<String, String> paramMap = null;

        try
        {
            // The base map is filled first, so every key put below overwrites any same-named entry
            // that the base builder set.
            paramMap = super.buildParamMap(updateNetworkParams, suppressPermissionsToast);
        }
        catch (SmfWrapperException smfException)
        {
            Asserts.assertWithMessage(false, "MmcBillingClientRecord should not be using SmfWrappedException" + smfException.getWrappedException().getMessage());
        }

        // A non-empty test MSISDN takes priority over the device number and skips the OTP check
        // entirely.
        if (!StringUtils.isEmpty(store.getStringValue(SettingKey.BILLING_TEST_MSISDN)))
        {
            paramMap.put(AgentRequestHeader.IS_PARTNER_TEST_ENVIRONMENT.getToken(), "true");
            id = store.getStringValue(SettingKey.BILLING_TEST_MSISDN);
        }
        else
        {
            // A SecurityException raised anywhere in this block, including while reading the phone
            // number, is handled by the catch below.
            try
            {
                boolean setupWizardForActionExists = false;
                // is otp enabled?
                try
                {
                    // getStepForAction either returns a step or throws NotFoundException; a null
                    // result and the exception both leave the flag false, so no OTP gate applies.
                    if (SetupWizard.getStepForAction(SetupStepConfig.SetupWizardStepAction.OTP_VERIFICATION_CODE) != null)
                    {
                        setupWizardForActionExists = true;
                    }
                }
                catch (NotFoundException e)
                {
                    log.debug("Otp not required");
                }

                // When an OTP step is configured, the number is withheld until
                // ACTIVATION_OTP_VERIFIED is set, and id stays null.
                if (setupWizardForActionExists && !store.getBooleanValue(SettingKey.ACTIVATION_OTP_VERIFIED))
                {
                    log.warn("Otp not verified");
                }
                else
                {
                    id = sessionConfig.getPhoneNumber(null);

                    if (!StringUtils.isEmpty(id))
                    {
                        // A null or empty number is passed on unchanged, so MSISDN and
                        // PHONE_NUMBER can carry null or an empty value.
                        id = VasResponseParser.stripCountryPrefix(id);
                    }
                }

            }
            catch (SecurityException e)
            {
                log.error("MMC client record exception, not adding msisdn: {} {}", e.getMessage(), log.isDebugEnabled() ? e.getStackTrace() : "");
                // When suppressPermissionsToast is false, the error is only logged and the map is
                // still returned without a number.
                if (suppressPermissionsToast)
                {
                    log.warn("throwing missing permission exception");
                    throw missingPermissionError();
                }
            }
        }

        // The same id is written under both MSISDN and PHONE_NUMBER.
        paramMap.put(AgentRequestHeader.MSISDN.getToken(), id);

        String billingSubscriberId = store.getStringValue(SettingKey.DISH_SUBSCRIBER_ID);
        paramMap.put(AgentRequestHeader.BILLING_SUBSCRIBER_ID.getToken(), billingSubscriberId);
        log.warn("getBasicParameterMap - BILLING_SUBSCRIBER_ID: {}", billingSubscriberId);

        // This overwrites any PRODUCT_BRAND that the base map already held.
        String overrideBrand = getBrandOverride();
        log.warn("MmcBillingClientRecord: getBasicParameterMap - override brand: {}", overrideBrand);
        paramMap.put(AgentRequestHeader.PRODUCT_BRAND.getToken(), overrideBrand);

        // set id
        log.warn("getBasicParameterMap - id set to: {}", id);
        paramMap.put(AgentRequestHeader.PHONE_NUMBER.getToken(), id);

        log.debug("DlpClientRecord: getBasicParameterMap : {}", paramMap);
        return paramMap;
    }

    @Override
    public boolean isPremiumServiceIos(String premiumService)
    {
        // This client never treats a premium service as iOS.
        return false;
    }

    abstract public MissingPermissionException missingPermissionError();
}
