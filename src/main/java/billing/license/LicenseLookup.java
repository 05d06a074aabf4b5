/*
 * Answers questions about a fixed collection of licenses: which license is an active free one,
 * subscription, service plan or SOC subscription, and whether any license is active, expired or
 * cancelled. Each finder walks the collection in iteration order and returns the first match, so
 * the collection's order decides between several matches. The boolean checks either wrap a finder
 * or run their own loop. The licenses' billing methods are gathered once into a cached
 * BillingMethodPicker, which isPreferredFor then consults.
 */
package billing.license;

import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.core.ProductManager;
import app.reminder.License;
import app.settings.Asserts;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

public class LicenseLookup {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(LicenseLookup.class.getSimpleName());

    public final Collection<License> licenses;

    public BillingMethodPicker cachedBillingMethods;

    public LicenseLookup(Collection<License> licenses) {
        Asserts.assertCondition(licenses != null);
        this.licenses = licenses;
    }

    /**
     * Returns the first unexpired license whose id equals the token and logs it, or null when none
     * matches.
     */
    public License findActiveFreeLicense(String lookupCheckToken) {
        for (License license : licenses)
            if (license.getLicenseId().equals(lookupCheckToken) && !license.isExpired()) {
                log.warn("active Free license found: {}", license.getFormattedLicenseName());
                return license;
            }

        return null;
    }

    public License findActiveRecurringSubscription() {
        for (final License license : licenses) {
            // A cancelled date of 0 marks a license that was never cancelled; plain and SOC
            // subscriptions both qualify.
            if ((license.getLicenseType().equals(LicenseType.SUBSCRIPTION)
                        || license.getLicenseType().equals(LicenseType.SOC_SUBSCRIPTION))
                    && !license.isExpired() && license.getCancelledDate() == 0L) {

                log.warn("active recurring subscription found: name: {} type: {} isSOC: {}",
                        license.getFormattedLicenseName(),
                        license.getLicenseType(),
                        license.getLicenseType().equals(LicenseType.SOC_SUBSCRIPTION));

                return license;
            }
        }

        return null;
    }

    /**
     * Unlike the other finders, reports no match by throwing NotFoundException rather than
     * returning null, and it does not look at the cancelled date.
     */
    public License getActiveServicePlan() throws NotFoundException {
        for (final License license : licenses)
            if ((license.getLicenseType().equals(LicenseType.SERVICE_PLAN)
                        || license.getLicenseType().equals(LicenseType.SOC_SERVICE_PLAN))
                    && !license.isExpired())
                return license;

        throw new NotFoundException("No Active Service plan");
    }


    public License findActiveSocSubscription() {
        for (final License license : licenses) {
            if (license.getLicenseType().equals(LicenseType.SOC_SUBSCRIPTION)
                    && !license.isExpired() && license.getCancelledDate() == 0L) {
                log.warn("active recurring subscription found: {}", license.getFormattedLicenseName());
                return license;
            }
        }

        return null;
    }

    /**
     * The picker is built on the first call and then reused, so the settings passed to later calls
     * are ignored. A method disabled afterwards stays in the cached picker for the life of this
     * object.
     */
    public final BillingMethodPicker getAvailableBillingMethods(SettingsStore2 settings) {
        if (cachedBillingMethods == null) {
            List<ProductBillingMethod> billingMethods = new ArrayList<>();

            for (License license : licenses) {
                if (ProductManager.isBillingMethodDisabled(license.getProductBillingMethod(), settings))
                    continue;

                billingMethods.add(license.getProductBillingMethod());
            }

            cachedBillingMethods = new BillingMethodPicker(billingMethods);
        }

        return cachedBillingMethods;
    }

    public boolean hasActiveRecurringSubscription() {
        return findActiveRecurringSubscription() != null;
    }

    /**
     * Turns the NotFoundException from getActiveServicePlan into false.
     */
    public boolean hasActiveServicePlan() {
        try {
            getActiveServicePlan();
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    /**
     * True at the first license that is both unexpired and never cancelled; an empty collection
     * gives false.
     */
    public boolean hasActiveLicense() {
        for (License license : licenses)
            if (!license.isExpired() && license.getCancelledDate() == 0L)
                return true;
        return false;
    }

    public boolean hasExpiredLicense() {
        for (License license : licenses)
            if (license.isExpired())
                return true;
        return false;
    }

    public boolean hasCancelledLicense() {
        for (License license : licenses)
            if (license.getCancelledDate() != 0L)
                return true;
        return false;
    }

    public boolean hasActiveSocSubscription() {
        return findActiveSocSubscription() != null;
    }

    /**
     * Compares by identity against the cached picker's choice, so a license with UNKNOWN counts as
     * preferred when no available method orders below UNKNOWN.
     */
    public boolean isPreferredFor(License license, SettingsStore2 settings) {
        return getAvailableBillingMethods(settings).isPreferred(license.getProductBillingMethod());
    }

}
