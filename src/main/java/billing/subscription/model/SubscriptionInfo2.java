package billing.subscription.model;

/**
 * Plain holder for an error's code and message; no validation is applied.
 */
public class SubscriptionInfo2 {
	public String code;
	public String message;

	
}
