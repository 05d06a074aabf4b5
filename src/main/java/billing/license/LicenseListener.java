package billing.license;

import app.billing.license.BillingResponse;
import app.reminder.License;

import java.util.List;

/**
 * Signals a failed restore and the end of a restore.
 */
public interface LicenseListener {

    void onRestoreFailed();

    void onRestoreFinished(BillingResponse queryLicenseResult, List<License> licenses);
}
