package billing.subscription.model;

/**
 * Request body of the subscriber validation: the subscriber number, and optionally its ids.
 */
public class ServiceResult {
	
	public String msisdn;
	public String subscriberId;
	public String lineId;

	public ServiceResult(String msisdn, String subscriberId,
						 String lineId) {
		this.msisdn = msisdn;
		this.subscriberId = subscriberId;
		this.lineId = lineId;
	}
}
