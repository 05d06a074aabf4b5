package billing.subscription.model;

/**
 * Request body of the subscription calls: service name, subscriber number and product id.
 */
public class DateConverter2 {

	public String serviceName;
	public String msisdn;
	public String productId;

	public DateConverter2(String serviceName, String msisdn, String productId) {
		this.serviceName = serviceName;
		this.msisdn = msisdn;
		this.productId = productId;
	}
}
