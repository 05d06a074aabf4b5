package billing.license;

import app.billing.license.BillingResponse;
import app.reminder.License;

import java.util.List;

/**
 * Callbacks for a purchase: its result, a sync issue, and a purchase that timed out.
 */
public interface LicenseCallback {

    void onFinished();

    void onPurchaseTimedOut(License license);

    void onPurchaseFinished(BillingResponse billingResponse, List<License> queryResults);
}
