/*
 * Cancels a user's still-valid service plans when a valid subscription is also held, guarded by a
 * stored done flag. onHandleIntent picks the path from the caller extra. cleanupServicePlans scans
 * the licenses of the given LicenseState, stamps each chosen plan as cancelled and expired at the
 * current time, and writes it back through productManager. It records the outcome in
 * moboSharedPrefs as CLEANED_SERVICE_PLANS and UPGRADE_SERVICE_PLAN_FIX.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.content.Intent;

import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import billing.license.LicenseState;
import app.settings.SettingKey;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/***
 * An intent service that cancels the valid service plans of users who also hold a valid subscription.
 * The cleanup runs only once; the done flag is kept in the shared preferences.
 */
public class CleanupServicePlansIntentService extends SmfValroVoIntentService {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(CleanupServicePlansIntentService.class.getSimpleName());

    @Override
    public void onHandleIntent(LicenseState state, Intent intent) {
        LOGGER.warn("onHandleIntent(), cleaning service plans");
        final String extraCaller = intent.getStringExtra("extracaller");
        // A package-replaced caller skips the flag check here, but cleanupServicePlans checks
        // CLEANED_SERVICE_PLANS itself, so on either path the work only runs while that flag is
        // unset.
        if (extraCaller != null && extraCaller.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            LOGGER.warn("On upgrade, cleaning service plans");
            cleanupServicePlans(state);
        } else if (!moboSharedPrefs.getBooleanValue(SettingKey.CLEANED_SERVICE_PLANS)) {
            LOGGER.warn("Cleaning service plans");
            cleanupServicePlans(state);
        }
    }

    public void cleanupServicePlans(LicenseState state) {
        if (moboSharedPrefs.getBooleanValue(SettingKey.CLEANED_SERVICE_PLANS)) {
            LOGGER.warn("Already cleaned service plans");
            return;
        }
        LOGGER.warn("cleanupServicePlans");
        // With an active service nothing is cancelled, yet the method still falls through and sets
        // the done flag.
        if (!state.isServiceActive()) {
            final List<License> licenseList = state.getLicenses();
            if (licenseList != null) {
                boolean hasValidSubscriptionLicense = false;
                final List<License> servicePlansToCancel = new ArrayList<License>();
                for (final License license : licenseList) {
                    final LicenseType licenseType = license.getLicenseType();
                    if (licenseType == LicenseType.SERVICE_PLAN) {
                        // An expiration date above zero counts as valid; a plan with 0 is left
                        // alone.
                        if (license.getExpirationDate() > 0L) {
                            LOGGER.warn("Found valid service plan: {}", license);
                            servicePlansToCancel.add(license);
                        }
                    }
                    else if (!hasValidSubscriptionLicense && licenseType == LicenseType.SUBSCRIPTION && license.getExpirationDate() > 0L) {
                        // Once set, hasValidSubscriptionLicense short-circuits this branch, so
                        // later subscriptions are not checked; licenses of any other type are
                        // ignored.
                        LOGGER.warn("Found valid subscription: {}", license);
                        hasValidSubscriptionLicense = true;
                    }
                }
                // Example: a plan expiring at 5000 plus a subscription expiring at 9000 gives one
                // cancellation, while a plan alone or a subscription alone cancels nothing and
                // leaves UPGRADE_SERVICE_PLAN_FIX unset.
                if (hasValidSubscriptionLicense && !servicePlansToCancel.isEmpty()) {
                    // One timestamp is shared, so every cancelled plan gets the same cancel and
                    // expiry time.
                    final long now = System.currentTimeMillis();
                    for (final License service : servicePlansToCancel) {
                        LOGGER.warn("Cancelling license {}", service);
                        service.setCancelledDate(now);
                        service.setExpirationDate(now, true);
                        this.productManager.updateLicenseInDatabase(service);
                    }
                    this.moboSharedPrefs.setBooleanValue(SettingKey.UPGRADE_SERVICE_PLAN_FIX, true);
                }
            }
        }
        // Set on every path past the early return, including a null license list, so any later
        // call returns at once.
        this.moboSharedPrefs.setBooleanValue(SettingKey.CLEANED_SERVICE_PLANS, true);
    }
}
