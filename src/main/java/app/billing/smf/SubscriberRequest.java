/*
 * Request value whose constructor accepts five identifying fields but stores none of them.
 */
package app.billing.smf;

public class SubscriberRequest {
	public SubscriberRequest(String subscriberId, String idType, String brand,
							 String accountType, String accountSubType) {
	}
}
