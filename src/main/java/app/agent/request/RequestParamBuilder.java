/*
 * Builds the string header map that the agent sends with its requests, from stored settings (agent
 * and owner GUIDs, AOID, PR email) and global config (version, brand, partner, NAI domain, billing
 * methods). getParams wraps buildParamMap and turns its checked exceptions into a null result.
 * buildParamMap can first block in waitForMmcRegistration until an agent GUID appears in the
 * store. The constructor loads the carrier brand list once and immediately uses it to copy a
 * brand's PR email into the store.
 */
package app.agent.request;

import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.MccMncBrand;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.MissingPermissionException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.core.ProductLoadException;
import app.billing.smf.SmfWrapperException;
import app.api.CacheUsageInfo;
import app.settings.AppMode;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class RequestParamBuilder {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(RequestParamBuilder.class.getSimpleName());

    public String packageName;
    public final CacheUsageInfo sessionConfig;
    public final SettingsStore2 store;
    public List<MccMncBrand> brands;

    public RequestParamBuilder(
            String packageName,
            CacheUsageInfo sessionConfig,
            SettingsStore2 store) {
        this.packageName = packageName;
        this.sessionConfig = sessionConfig;
        this.store = store;

        // Must be assigned before applyPrEmailFromBrand runs, since that method iterates this
        // list; the list is read once here, so later config changes are not seen by this instance.
        brands = MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig().getMccMncBrands();

        applyPrEmailFromBrand();
    }

    public boolean isPremiumServiceIos(String billingMethod) {
        return billingMethod.equals(ProductBillingMethod.SPRINT_PREMIUM_SERVICE_IOS.name()) ||
                billingMethod.equals(ProductBillingMethod.TMO_PREMIUM_SERVICE_IOS.name()) ||
                billingMethod.equals(ProductBillingMethod.DISH_PREMIUM_SERVICE_IOS.name());
    }

    public long getAoid() {
        return store.getLongValue(SettingKey.AOID);
    }

    public final String getPlatformVersion() {
        return Platform.getCurrentVersion();
    }

    /**
     * Returns the agent GUID stored after MMC registration.
     *
     * @return stored agent GUID, empty until registration completes
     */
    public final String getAgentGuid() {
        return store.getStringValue(SettingKey.MMC_AGENT_GUID);
    }

    /**
     * Agent license info; always sent as an empty map.
     *
     * @return string form of an empty map
     */
    public final String getLicenseInfo() {
        return new HashMap<>().toString();
    }

    /**
     * Version of the agent as configured for the management console.
     *
     * @return agent version as a string
     */
    public final String getAgentVersion() {
        return String.valueOf(MoboConfigInstance.get().getGlobal().getManagementConsoleAgentVersion());
    }

    /**
     * Returns null instead of throwing when the map cannot be built, so callers must check for
     * null.
     */
    public Map<String, String> getParams(boolean waitForRegistration) {
        try {
            return buildParamMap(waitForRegistration, false);
        } catch (MissingPermissionException | SmfWrapperException | ProductLoadException e) {
            logger.warn("Error building parameter map", e);
            return null;
        }
    }

    public Map<String, String> buildParamMap(boolean waitForRegistration, boolean byOwnerGuidOnly) throws
            MissingPermissionException, SmfWrapperException, ProductLoadException {
        Map<String, String> paramMap = new HashMap<>();


        // the first request we run needs to wait for registration to complete
        // and mmc to provide us with an agent guid
        if (waitForRegistration) {
            waitForMmcRegistration();
        }

        // An empty agent GUID is sent as "0", for example before registration has stored one.
        paramMap.put(AgentRequestHeader.AGENT_GUID.getToken(), StringUtils.defaultIfEmpty(getAgentGuid(), "0"));
        paramMap.put(AgentRequestHeader.AGENT_VERSION.getToken(), getAgentVersion());
        paramMap.put(AgentRequestHeader.AGENT_BUILD.getToken(), getPlatformVersion());
        paramMap.put(AgentRequestHeader.AGENT_LICENSE_INFO.getToken(), getLicenseInfo());
        // The owner GUID gets the same "0" default as the agent GUID when the store has none yet.
        paramMap.put(AgentRequestHeader.OWNER_GUID.getToken(), StringUtils.defaultIfEmpty(getOwnerGuid(), "0"));
        paramMap.put(AgentRequestHeader.FORCE_UPDATE.getToken(), String.valueOf(false));
        paramMap.put(AgentRequestHeader.PACKAGE_NAME.getToken(), this.packageName);
        paramMap.put(AgentRequestHeader.PARTNER.getToken(), getBillingPartner());

        // The SPRINT_NAI header is added only when getSprintNai returns a non-empty string, so a
        // missing NAI domain leaves the header out instead of sending an empty value.
        String sprintNai = getSprintNai(waitForRegistration);
        if (sprintNai != null && !sprintNai.isEmpty()) {
            paramMap.put(AgentRequestHeader.SPRINT_NAI.getToken(), sprintNai);
        }

        MoboConfigInstance.get().getGlobal().isPostPhoneNumberToMmc();

        // pretty up the logging
        for (String name : paramMap.keySet()) {
            logger.debug("{}: {}", name, paramMap.get(name));
        }

        // The PRODUCT_BRAND header is omitted when neither a brand override nor a configured brand
        // is set.
        String productBrand = getProductBrand();
        if (!StringUtils.isEmpty(productBrand)) {
            paramMap.put(AgentRequestHeader.PRODUCT_BRAND.getToken(), productBrand);
        }

        paramMap.put(AgentRequestHeader.SUPPORTED_BILLING_METHODS.getToken(), getSupportedBillingMethods());
        logger.warn("ClientRecord: paramMap: {}",  paramMap.toString());
        return paramMap;
    }

    public String getProductBrand() throws MissingPermissionException {
        // BrandOverride should override branding
        String brandOverride = getBrandOverride();
        if (!StringUtils.isEmpty(brandOverride)) {
            return brandOverride;
        }

        String branding = MoboConfigInstance.get().getGlobal().getBrand();
        if (!branding.isEmpty()) {
            return branding;
        }

        return "";
    }

    /**
     * Builds the Sprint network access identifier from the AOID and the configured NAI domain.
     * <p>
     * Returns an empty string if the domain is not found.
     */
    public String getSprintNai(boolean sync) throws MissingPermissionException,
            SmfWrapperException {
        try {
            // Joins the AOID and the domain with "@", so AOID 12345 and domain "x" give "12345@x".
            return getAoid() + "@" + MoboConfigInstance.get().getGlobal().getNaiDomain();
        } catch (NotFoundException nfe) {
            return "";
        }
    }

    public String getBrandOverride() {
        return MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig().getBrandOverride();
    }

    public String getOwnerGuid() {
        return store.getStringValue(SettingKey.MMC_OWNER_GUID);
    }

    /**
     * Retrieve the mmc partner
     *
     * @return the configured billing partner, or MELVINOR if none is set.
     */
    public String getBillingPartner() {
        // An empty or missing partner falls back to the MELVINOR mode name.
        String billingPartner = MoboConfigInstance.get().getGlobal().getBillingConfig().getBillingPartner();
        if (!StringUtils.isEmpty(billingPartner)) {
            return billingPartner;
        }
        return AppMode.MELVINOR.name();
    }


    /**
     * Retrieve a comma-separated list of supported billing methods for products.
     */
    public String getSupportedBillingMethods() {
        // Order follows the iteration order of the config map's values.
        String[] billingMethodArray = MoboConfigInstance.get().getGlobal().getSupportedBillingMethods().values().toArray(new String[0]);
        StringBuilder billingMethodString = new StringBuilder();
        // With values A, SPRINT_PREMIUM_SERVICE_IOS and B, this builds "A,B," and the trim below
        // leaves "A,B"; an empty map yields "".
        for (String billingMethod : billingMethodArray) {
            // skip the iOS premium service methods
            if (!isPremiumServiceIos(billingMethod)){
                billingMethodString.append(billingMethod).append(",");
            }
        }
        //remove last comma
        if (billingMethodString.length() > 0) {
            billingMethodString.deleteCharAt(billingMethodString.length()-1);
        }
        logger.warn("getProductBillingMethods: {}", billingMethodString.toString());
        return billingMethodString.toString();
    }

    /**
     * Copies a brand's PR email into the store only when a brand override is set and no PR email
     * is stored yet.
     */
    public void applyPrEmailFromBrand() {
        String brandOverride = getBrandOverride();
        if (!StringUtils.isEmpty(brandOverride) && StringUtils.isEmpty(store.getStringValue(SettingKey.PR_EMAIL))) {
            // Brand names are matched case-insensitively; if several brands match with different
            // emails, each later match overwrites the stored value, so the last one wins.
            for (MccMncBrand brand : brands) {
                if (brand.getBrand().equalsIgnoreCase(brandOverride)) {
                    String prEmail = brand.getPrEmail();
                    if (prEmail != null && !prEmail.isEmpty() && !store.getStringValue(SettingKey.PR_EMAIL).equalsIgnoreCase(prEmail)) {
                        logger.warn("PrEmail: found email: {}", brand.getPrEmail());
                        store.setStringValue(SettingKey.PR_EMAIL, brand.getPrEmail());
                    }
                }
            }

        }
    }

    /**
     * Blocks until the agent GUID is set or the configured timeout elapses.
     */
    public final void waitForMmcRegistration() {
        long timeoutWait = MoboConfigInstance.get().getGlobal().getMmcRegistrationWaitTimeoutMillis();
        // Polls the store once per second for the agent GUID.
        long activityCheckWait = 1000;
        long totalWait = 0;
        // A timeout of 5000 ms gives at most five checks (totalWait 0 through 4000), while a
        // timeout of zero or less returns at once without checking.
        while (totalWait < timeoutWait) {
            if (store.getStringValue(SettingKey.MMC_AGENT_GUID).isEmpty()) {
                try {
                    Thread.sleep(activityCheckWait);
                } catch (InterruptedException ie) {
                    // we will just break the sleep, and continue
                }
                // Every pass adds the full second to totalWait even if the sleep was interrupted,
                // so the loop still ends once the timeout is reached.
                totalWait += activityCheckWait;
                continue;
            } else {
                break;
            }
        }
    }

}
