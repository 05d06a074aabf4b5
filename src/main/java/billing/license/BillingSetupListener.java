/*
 * Callback carrying the billing response once billing setup completes.
 */
package billing.license;

import app.billing.license.BillingResponse;

public interface BillingSetupListener {

    void onBillingSetupFinished(BillingResponse billingResult);

}
