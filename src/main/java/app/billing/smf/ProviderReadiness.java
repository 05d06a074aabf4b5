/*
 * Decides whether the subscription-management provider can be used. It combines a configured brand
 * override, the subscriber brand cached in settings, a stored client error code, a non-XP flag and
 * the billing-check schedule. The single static method reads every input afresh on each call and
 * logs the three flags it derives.
 */
package app.billing.smf;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import billing.license.soc.SocHelper;

import org.slf4j.Logger;

public class ProviderReadiness {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ProviderReadiness.class.getSimpleName());
    public static int pendingErrorCode = 0;

    public static boolean isProviderReady(SettingsStore2 preferences) {
        String passedBrand = MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig().getBrandOverride();
        // A pending error exists whenever the stored request code differs from pendingErrorCode,
        // which is shared mutable static state starting at 0.
        boolean isPendingClientError = preferences.getIntValue(SettingKey.SMF_CLIENT_ERROR_REQUEST_CODE) != pendingErrorCode;
        boolean isTMORetailerBrand = StringUtils.contains(passedBrand, MccMncBrandsConfig.SMF_BRANDS.MAG.name());
        String cachedBrand = new SubscriberCache(preferences).getBrand();
        boolean isSprintXPEnabled = (StringUtils.equalsIgnoreCase(cachedBrand,MccMncBrandsConfig.SMF_BRANDS.SPR.name())
                || StringUtils.equalsIgnoreCase(cachedBrand,MccMncBrandsConfig.SMF_BRANDS.BST.name()))
                && !preferences.getBooleanValue(SettingKey.SMF_CLIENT_TMO_NON_XP);
        // Needs the override to contain MAG, and then either a cached MAG brand or a due billing
        // check.
        boolean isTMoReady = isTMORetailerBrand &&
                (StringUtils.equalsIgnoreCase(cachedBrand, MccMncBrandsConfig.SMF_BRANDS.MAG.name())
                        || SocHelper.isBillingCheckDue(preferences));

        LOG.warn("isProviderReady: isSprintXPEnabled={} isPendingClientError={} isTMoReady={}",
                isSprintXPEnabled, isPendingClientError, isTMoReady);
        // Equivalent to (isSprintXPEnabled && !isPendingClientError) || isTMoReady; for example, a
        // cached SPR brand with the non-XP flag off and stored code 0 gives true even when the
        // override lacks MAG.
        return !((!isSprintXPEnabled || isPendingClientError) && !isTMoReady);
    }
}
