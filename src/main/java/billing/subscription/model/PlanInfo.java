package billing.subscription.model;

/**
 * Plain holder for a plan's id and display name; both fields may be null.
 */
public class PlanInfo {
	public String planId;
	public String planName;
}
