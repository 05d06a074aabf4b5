package billing.license;

import app.billing.license.BillingResponse;
import app.reminder.License;

import java.util.List;

/**
 * Delivers the result of an unsubscribe (the purchased licenses check).
 */
public interface LicenseCheckListener {
    void onUnsubscribeFinished(BillingResponse billingResponse,
                              List<License> licenses);
}
