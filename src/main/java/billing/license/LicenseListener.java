package billing.license;

import app.billing.license.BillingResponse;
import app.reminder.License;

import java.util.List;

/**
 * Signals a failed restore (onRequestStarted) and the end of a restore.
 */
public interface LicenseListener {

    void onRequestStarted();

    void onRestoreFinished(BillingResponse queryLicenseResult, List<License> licenses);
}
