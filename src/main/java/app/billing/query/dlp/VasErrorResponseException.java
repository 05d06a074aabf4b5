/*
 * Carries the parsed error body of a VAS reply whose status is not 200 and builds its message from
 * the code and message inside that body.
 */
package app.billing.query.dlp;

import billing.subscription.model.SubscriptionRecord;

public class VasErrorResponseException extends Exception
{
	public SubscriptionRecord response;

	public VasErrorResponseException( SubscriptionRecord response )
	{
		this.response = response;
	}

	public SubscriptionRecord getResponse()
	{
		return response;
	}

	@Override
	public String getMessage()
	{
		return "VasErrorResponseException: code= " + response.subscription.code + ", message= " + response.subscription.message;
	}
}
