/*
 * Starts the next acknowledgement attempt for the saved purchase, passing the stored retry count
 * plus one.
 */
package app.billing;

public class DelayedAckRetry implements Runnable {

    public final AckRetryTask task;

    public DelayedAckRetry(AckRetryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        GpsBillingProvider.retryAcknowledgePurchase(task.provider, task.purchase, task.retryCount + 1);
    }
}
