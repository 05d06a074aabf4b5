/*
 * Holds plan info plus subscriber and carrier status codes as raw ints, with enums that map those
 * ints to named states.
 */
package billing.subscription.model;

import app.settings.Asserts;

public class SubscriptionState {
	public PlanInfo info;
	public int subscriberStatus;
	public int carrierStatus;

	public enum SubscriberStatus {
		SUBSCRIBER_UNKOWN(-1),
		SUBSCRIBER_ACTIVE(0),
		SUBSCRIBER_SUSPEND(1),
		SUBSCRIBER_CANCELLED(2);
		public final int value;

		 SubscriberStatus(int value) {
			this.value = value;
		}

		public static SubscriberStatus fromValue(int value) {
			for (SubscriberStatus status : SubscriberStatus.values()) {
				if (status.getValue() == value) {
					return status;
				}
			}
			// An unmatched int such as 3 fails an assertion; if that does not throw, null is
			// returned, so callers must handle null.
			Asserts.assertFormatted(false, "Unknown subscriber status int: {}", value);
			return null;
		}

		public int getValue() {
			return value;
		}
	}

	public enum CarrierStatus {
		CARRIER_ACTIVE(0),
		CARRIER_INACTIVE(1),
		CARRIER_UNKNOWN(-1);
		public final int value;

		 CarrierStatus(int value) {
			this.value = value;
		}

		public static CarrierStatus fromValue(int value) {
			for (CarrierStatus status : CarrierStatus.values()) {
				if (status.getValue() == value) {
					return status;
				}
			}
			// Unlike the subscriber lookup, an unmatched int such as 5 falls back to
			// CARRIER_UNKNOWN after the assertion.
			Asserts.assertWithMessage(false, "Unknown CARRIER_STATUS: " + value);
			return CARRIER_UNKNOWN;
		}

		public int getValue() {
			return value;
		}
	}	
	
}
