package billing.subscription.model;

/**
 * Plain holder for the subscriber id and line id of a validated subscriber; both may be null.
 */
public class PlanInfo {
	public String subscriberId;
	public String lineId;
}
