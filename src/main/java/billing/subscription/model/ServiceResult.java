package billing.subscription.model;

/**
 * The constructor ignores its arguments, so an instance carries no state.
 */
public class ServiceResult {
	
	public ServiceResult(String subscriptionName, String subscriptionId,
						 String planName) {

	}
}
