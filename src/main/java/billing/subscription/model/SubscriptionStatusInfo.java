/*
 * Holds a subscription status string and an expiration date string, with an enum of the lowercase
 * status values, a date conversion that tries two formats, and an active check.
 */
package billing.subscription.model;

import com.velledex.utilities.logging.MoboLogger;

import app.billing.query.dlp.VasResponseParser;

import java.text.ParseException;

import org.slf4j.Logger;

public class SubscriptionStatusInfo {
	public static final Logger logger = MoboLogger.INSTANCE.getLogger(SubscriptionStatusInfo.class.getSimpleName());
	public static enum Status {
		ACTIVE("active"),
		PRE_ACTIVATION("pre-activation"),
		CREATED("created"),
		SUSPENDED("suspended"),
		PRE_TERMINATION("pre-termination"),
		CANCELLED("cancelled"),
		PRE_SUSPENSION("pre-suspension"),
		PRE_CANCELLATION("pre-cancellation"),
		TERMINATED("terminated");
	  
	  public final String value;

	  Status(String value) {
	    this.value = value;
	  }

	  public String getValue() {
	    return value;
	  }
	}
	
	public String status;
	public String expirationDate;
	
	public long getExpirationMillis() throws ParseException{
		try {
			// parseDateMillis is tried first; parseDate is attempted only if that throws
			// ParseException.
			return VasResponseParser.parseDateMillis(expirationDate);
		} catch (ParseException e) {
			try {
				logger.warn("fallback parsing for convertExpirationDateToMillis failed");
				return VasResponseParser.parseDate(expirationDate);
			} catch (ParseException e1) {
				logger.warn("fallback parsing for convertDlpTimeToMillis failed");
				// The second parser's ParseException reaches the caller; the first one's is
				// discarded.
				throw e1;
			}
		}
	}
	

	public boolean isActive(){
		// Exact, case-sensitive comparison with "active": "Active" gives false, and a null status
		// throws NullPointerException.
		return status.equals(Status.ACTIVE.getValue());
	}

    @Override
	public String toString() {
		return "subscriptionStatus: " + status + " expirationDate: " + expirationDate;
	}
	
}
