package billing.license;

import app.billing.license.BillingResponse;
import app.reminder.License;

import java.util.List;

/**
 * Signals start and end of a license request.
 */
public interface LicenseListener {

    void onRequestStarted();

    void onRequestFinished(BillingResponse queryLicenseResult, List<License> licenses);
}
