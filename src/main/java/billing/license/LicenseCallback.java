package billing.license;

import app.billing.license.BillingResponse;
import app.reminder.License;

import java.util.List;

/**
 * Callbacks for a license check and for single license updates.
 */
public interface LicenseCallback {

    void onFinished();

    void onLicenseUpdated(License license);

    void onLicenseCheckFinished(BillingResponse billingResponse, List<License> queryResults);
}
