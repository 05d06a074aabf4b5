/*
 * Snapshot of subscriber fields copied from the settings store at construction, plus a freshness
 * check against a stored update time. The copied fields never refresh. getUpdateTime and toString,
 * however, reread the store on each call, so later writes show up only there. The staleness
 * threshold comes from RefreshManager.getQueryInterval when the object is built.
 */
package app.billing.smf;

import com.velledex.utilities.logging.MoboLogger;

import app.billing.core.RefreshManager;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

public class SubscriberCache {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SubscriberCache.class.getName());
    /**
     * Kept so the update time can be reread later; the other fields are not reloaded from it.
     */
    public SettingsStore2 subscriberProps;

    public String subscriberId;
    public String brand;
    public String accountStatus;
    public String status;
    public String accountType;
    public String accountSubType;
    public String xpStatus;
    public String errorMessage;
    // one day
    public long cacheThresholdMillis = 86400000L;

    public SubscriberCache(SettingsStore2 properties) {
        this.subscriberProps = properties;
        subscriberId = properties.getStringValue(SettingKey.SMF_SUBINFO_SUBID);
        brand = properties.getStringValue(SettingKey.SMF_SUBINFO_BRAND);
        accountStatus = properties.getStringValue(SettingKey.SMF_SUBINFO_ACCT_STATUS);
        status = properties.getStringValue(SettingKey.SMF_SUBINFO_STATUS);
        accountType = properties.getStringValue(SettingKey.SMF_SUBINFO_ACCT_TYPE);
        accountSubType = properties.getStringValue(SettingKey.SMF_SUBINFO_ACCT_SUB_TYPE);
        xpStatus = properties.getStringValue(SettingKey.SMF_SUBINFO_XP_STATUS);
        errorMessage = properties.getStringValue(SettingKey.SMF_SUBINFO_CACHED_ERROR_MESSAGE);
        cacheThresholdMillis = RefreshManager.getQueryInterval(properties);
    }

    public long getUpdateTime(){
        return subscriberProps.getLongValue(SettingKey.SMF_SUBINFO_UPDATE_TIME_MILLS);
    }

    public boolean isDateTimeValid(){
        boolean isValid = false;
        long updateTime = getUpdateTime();
        // An update time of zero or below counts as never written and gives false without
        // comparing times.
        if(updateTime > 0) {
            // Example: stored 1,000,000, now 1,050,000 and threshold 86,400,000 give an age of
            // 50,000, below the threshold, so the cache is valid.
            isValid = (System.currentTimeMillis() - getUpdateTime()) < cacheThresholdMillis;
        }
        LOG.warn("smf: subscribercache isDateTimeValid: {} threshold: {}", isValid, cacheThresholdMillis);
        return isValid;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    @Override
    public String toString() {
        return "id: " + subscriberId +
        "\nbrand: " + brand +
        "\naccountStatus: " + accountStatus +
        "\nstatus: " + status +
        "\naccountType: " + accountType +
        "\naccountSubType: " + accountSubType +
        "\nxpStatus: " + xpStatus +
        "\nerrorMessage: " + errorMessage +
        "\nupdateTime: " + subscriberProps.getLongValue(SettingKey.SMF_SUBINFO_UPDATE_TIME_MILLS);
    }

    public String getBrand() {
        return brand;
    }
}
