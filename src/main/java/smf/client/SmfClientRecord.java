/*
 * Builds request parameters for an SMF-backed client. It extends the base map from
 * RequestParamBuilder with the billing subscriber id fetched from the SmfClient given at
 * construction, and with the product brand. Each addition is guarded separately, so if one fails,
 * that failure is logged and the other is still attempted. The NAI comes from stored settings and
 * falls back to the base lookup only when a product brand exists. The billing partner is fixed to
 * the SPRINT mode name.
 */
package smf.client;

import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.utilities.exceptions.MissingPermissionException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.billing.core.ProductLoadException;
import app.billing.smf.SmfClient;
import app.billing.smf.SmfWrapperException;
import app.agent.request.RequestParamBuilder;
import app.settings.StringUtils;
import app.settings.AppMode;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.Map;

import org.slf4j.Logger;

public class SmfClientRecord extends RequestParamBuilder
{
    public static final Logger log = MoboLogger.INSTANCE.getLogger(SmfClientRecord.class.getSimpleName());

    /**
     * This is the source of the account id; the constructor sets it, and every buildParamMap call
     * reads it.
     */
    public SmfClient subscriberSource;
    public SmfClientRecord(String methodName, CacheUsageInfo useInfo, SettingsStore2 settingsStore, SmfClient client)
    {
        super(methodName, useInfo, settingsStore);
        subscriberSource = client;
    }

    @Override
    public Map<String, String> buildParamMap(boolean updateNetworkParams, boolean suppressPermissionsToast) throws MissingPermissionException, ProductLoadException
    {
        Map<String, String> paramMap = null;
        try
        {
            paramMap = super.buildParamMap(updateNetworkParams, suppressPermissionsToast);
        }
        catch (SmfWrapperException smfException)
        {
            // An SmfWrapperException from the base builder is only logged at debug level and is
            // not rethrown.
            log.debug("smf upgrade: getBasicParameterMap smfWrappedException: {}", smfException.getWrappedException());
        }

        // put subscriberId (billing uid) into headers, if available
        try
        {
            // Any exception here, checked or unchecked, is caught below, so the brand step still
            // runs.
            String billingSubscriberId = subscriberSource.getAccountId(updateNetworkParams);
            paramMap.put(AgentRequestHeader.BILLING_SUBSCRIBER_ID.getToken(), billingSubscriberId);
        }
        catch (Exception e)
        {
            // With suppressPermissionsToast set, handleSubscriberError may turn the failure into a
            // MissingPermissionException; the default here does nothing, so the error is only
            // logged.
            if(suppressPermissionsToast)
            {
                handleSubscriberError(e);
            }
            log.error("smf exception, not adding sub id: {} {}", e.getMessage(), log.isDebugEnabled() ? e.getStackTrace() : "");
        }

        // put brand into headers, if available
        try
        {
        	String mmcCode = getProductBrand();
            log.warn("SmfClientRecord: getBasicParameterMap - MccMnc brand set to: {}", mmcCode);
            paramMap.put(AgentRequestHeader.PRODUCT_BRAND.getToken(), mmcCode);
        }
        catch (Exception e)
        {
            log.error("SmfClientRecord: getBasicParameterMap - smf exception, not adding brand.: {} {}", e.getMessage(), log.isDebugEnabled() ? e.getStackTrace() : "");
        }

        for(String key : paramMap.keySet())
        {
            log.debug(key + ": " + paramMap.get(key));
        }

        return paramMap;
    }

    @Override
    public String getSprintNai(boolean updateNetworkParams) throws MissingPermissionException, SmfWrapperException
    {
        // A stored AGENT_NAI is used as is; the brand check and the base lookup run only when it
        // is empty.
        String nai = store.getStringValue(SettingKey.AGENT_NAI);
        if (nai.isEmpty())
        {
            log.warn("Sharedpref does not contain NAI");
            String mccMnc = getProductBrand();
            // Without a product brand no NAI is derived, and null is returned rather than an empty
            // string.
            if (StringUtils.isEmpty(mccMnc))
            {
                return null;
            }
            nai = super.getSprintNai(updateNetworkParams);
        }

        log.warn("SmfClientRecord returning NAI: {}", nai);
        return nai;
    }

    @Override
    public String getBillingPartner()
    {
        // Always returns the SPRINT name, whatever the settings hold.
        return AppMode.SPRINT.name();
    }

    @Override
    public boolean isPremiumServiceIos(String premiumService)
    {
        return false;
    }

    /**
     * This is an empty hook; a subclass can override it to throw MissingPermissionException, which
     * then propagates out of buildParamMap.
     */
    public void handleSubscriberError(Exception e) throws MissingPermissionException
	{}
}
