/*
 * Keeps the set of licenses to resubscribe in the settings under LICENSES_TO_RESUBSCRIBE, and
 * decides whether an expired license should be resubscribed now. markForResubscribe and
 * clearResubscribe copy the stored set, change the copy and write it back. shouldResubscribe
 * checks visibility, license level and expiration, then asks isResubscribeIntervalReached, which
 * compares the global RESUBSCRIBE_TIME with the configured intervals.
 */
package app.billing.core;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.settings.SettingsStore2;
import app.settings.SettingKey;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class ResubscribeManager {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ResubscribeManager.class.getSimpleName());

    public final SettingsStore2 store;

    public ResubscribeManager(SettingsStore2 store) {
        this.store = store;
    }

    /**
     * Works on a copy, so the set returned by the store is never changed in place.
     */
    public void clearResubscribe(License license) {
        if (isMarkedForResubscribe(license)) {
            Set<String> licensesToResubscribe = new HashSet();
            licensesToResubscribe.addAll(this.store.getStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE));
            licensesToResubscribe.remove(getResubscribeKey(license));
            this.store.setStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE, licensesToResubscribe);
            LOG.warn("Clearing resubscribe for {}", license.getLicenseId());
        }

    }

    public boolean isMarkedForResubscribe(License license) {
        Set<String> licensesToResubscribe = this.store.getStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE);
        return  licensesToResubscribe != null && licensesToResubscribe.contains(this.getResubscribeKey(license));
    }

    /**
     * Lower-cased product id followed directly by license id, with no separator: product "ABC" and
     * license "X1" give "abcx1".
     */
    public final String getResubscribeKey(License license) {
        return license.getProductId().toLowerCase() + license.getLicenseId().toLowerCase();
    }

    /**
     * Resets the cancelled date to 0 on every call, even when the license is already marked, and
     * returns the same object.
     */
    public License markForResubscribe(License license) {
        license.setCancelledDate(0L);
        if (!isMarkedForResubscribe(license)) {
            Set<String> licensesToResubscribe = new HashSet();
            licensesToResubscribe.addAll(this.store.getStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE));
            licensesToResubscribe.add(this.getResubscribeKey(license));
            this.store.setStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE, licensesToResubscribe);
            LOG.warn("Will resubscribe {}", license.getLicenseId());
        }

        return license;
    }

    /**
     * RESUBSCRIBE_TIME is one value for all licenses. Example: attempt interval 86,400,000, error
     * interval 3,600,000, last attempt 7,200,000 ms ago; this is true with the error flag set and
     * false without it.
     */
    public boolean isResubscribeIntervalReached(License license) {
        long updatedResubscribeAttemptIntervalInMillis = MoboConfigInstance.get().getGlobal().getLicenseResubscribeAttemptIntervalInMillis();
        long commErrorRetryIntervalInMillis = MoboConfigInstance.get().getGlobal().getCommunicationErrorRetryIntervalInMillis();
        long currentTime = System.currentTimeMillis();
        long timeSinceAttempt = currentTime - this.store.getLongValue(SettingKey.RESUBSCRIBE_TIME);
        // allow resubscribe if it was never attempted, or once the attempt or comm error retry interval has passed
        boolean result = isMarkedForResubscribe(license) && (this.store.getLongValue(SettingKey.RESUBSCRIBE_TIME) == 0L || (timeSinceAttempt) >= updatedResubscribeAttemptIntervalInMillis || this.store.getBooleanValue(SettingKey.RESUBSCRIBE_COMM_ERROR) && timeSinceAttempt >= commErrorRetryIntervalInMillis);
        LOG.warn("ResubscribeIntervalReached: {} timesinceAttempt: {}, comm error: {}", result, timeSinceAttempt, this.store.getBooleanValue(SettingKey.RESUBSCRIBE_COMM_ERROR));
        return result;
    }

    public boolean shouldResubscribe(License license) {
        boolean shouldResubscribe = false;
        boolean allowInvisibleLicenses = MoboConfigInstance.get().getGlobal().getBillingConfig().isAllowInvisibleLicenseResubscribe();
        // Licenses whose display sequence is negative are skipped unless the billing config allows
        // them.
        if (!allowInvisibleLicenses && license.isDisplaySequenceNegative()) {
            LOG.warn("not allowing invisible license to resubscribe");
            return false;
        }

        // Only levels 200 and 300 with a positive expiration date already in the past are
        // considered; every other license returns false.
        if ((license.getLicenseLevel() == 200 || license.getLicenseLevel() == 300) && license.getExpirationDate() > 0L && System.currentTimeMillis() > license.getExpirationDate()) {
            shouldResubscribe = this.isResubscribeIntervalReached(license);
        }

        if (shouldResubscribe) {
            LOG.warn("shouldResubscribe: true for {}", license.getLicenseId());
        } else {
            LOG.debug("shouldResubscribe: false for {}", license.getLicenseId());
        }

        return shouldResubscribe;
    }


}
