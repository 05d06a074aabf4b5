/*
 * Runs once the billing connection is ready and schedules a DelayedAckRetry, which repeats the
 * purchase acknowledgement with the next retry count.
 */
package app.billing;

import app.settings.TaskScheduler;
import com.android.billingclient.api.Purchase;

import java.util.concurrent.TimeUnit;

public class AckRetryTask implements Runnable {

    public final GpsBillingProvider provider;
    public final Purchase purchase;
    public final int retryCount;

    public AckRetryTask(GpsBillingProvider provider, Purchase purchase, int retryCount) {
        this.provider = provider;
        this.purchase = purchase;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        GpsBillingProvider.getLogger().warn("Billing: acknowledgePurchase: retry after service connection");
        // The delay grows with the attempt: retryCount 0 waits 10 s, and retryCount 2 waits 30 s.
        TaskScheduler.INSTANCE.scheduleAfter(new DelayedAckRetry(this), (retryCount + 1) * TimeUnit.SECONDS.toMillis(10));
    }
}
