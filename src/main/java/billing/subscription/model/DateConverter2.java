package billing.subscription.model;

/**
 * The constructor ignores all three arguments, so an instance carries no state.
 */
public class DateConverter2 {

	public DateConverter2(String dateValue, String pattern, String utcTimezoneId) {
	}
}
