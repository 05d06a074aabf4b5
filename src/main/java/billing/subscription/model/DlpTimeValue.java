/*
 * Wraps a raw time string and converts it to milliseconds with VasResponseParser.parseDate,
 * passing on any ParseException.
 */
package billing.subscription.model;

import app.billing.query.dlp.VasResponseParser;

import java.text.ParseException;

public class DlpTimeValue {
	public String dlpTime;
	
	public long convertDlpTimeToMillis() throws ParseException{
		return VasResponseParser.parseDate(dlpTime);

	}
}
