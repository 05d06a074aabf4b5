/*
 * Holds an expiration date and a time string; the conversion parses dlpTime, not expirationDate,
 * with parseDateMillis.
 */
package billing.subscription.model;

import app.billing.query.dlp.VasResponseParser;

import java.text.ParseException;

public class ExpirationInfo {
	public String expirationDate;
	public String dlpTime;
	
	public long convertExpirationDateToMillis() throws ParseException{
		return VasResponseParser.parseDateMillis((dlpTime));
		
	}

}
