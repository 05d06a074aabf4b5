/*
 * Wrapper holding a single SubscriptionInfo2 code-and-message entry, which may be null.
 */
package billing.subscription.model;

public class SubscriptionRecord {
	public SubscriptionInfo2 subscription;
}
