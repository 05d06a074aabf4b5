package billing.subscription.model;

/**
 * Plain holder for a subscription's id and name; no validation is applied.
 */
public class SubscriptionInfo2 {
	public String subscriptionId;
	public String subscriptionName;

	
}
