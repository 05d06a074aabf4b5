package billing.license;

import app.billing.license.BillingResponse;
import app.reminder.License;

import java.util.List;

/**
 * Delivers the result of a license check.
 */
public interface LicenseCheckListener {
    void onLicenseCheckResult(BillingResponse billingResponse,
                              List<License> licenses);
}
