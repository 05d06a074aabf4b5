package billing.subscription.model;

import billing.subscription.DateConverter;

import java.text.ParseException;

/**
 * Holds a raw expiration string next to the time string used when parsing.
 */
public class ExpirationInfo {
	public String expirationDate;
	public String dlpTime;
	
	/**
	 * Parses dlpTime, not expirationDate, so expirationDate never affects the result.
	 */
	public long convertExpirationDateToMillis() throws ParseException{
		return DateConverter.parseDateMillis((dlpTime));
		
	}

}
