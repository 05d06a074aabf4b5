/*
 * Lists result codes for purchase flows as enum constants, each carrying a mutable message and
 * system code. getMessage returns an explicitly set message or falls back to localized text, which
 * exists only for ITEM_ALREADY_OWNED. toString prints name, message and system code, with nulls
 * shown as empty.
 */
package app.billing.license;

import com.velledex.common.config.LocalizedTextConfig;

import app.settings.StringUtils;

/**
 * This class holds result codes for purchase flows.
 */
public enum BillingResponse {
	BILLING_RESPONSE_RESULT_OK(0),
	BILLING_RESPONSE_RESULT_USER_CANCELED(1),
	BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE(2),
	BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE(3),
	BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4),
	BILLING_RESPONSE_RESULT_DEVELOPER_ERROR(5),
	BILLING_RESPONSE_RESULT_ERROR(6),
	BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED(7),
	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED(8),
	BILLING_RESPONSE_RESULT_NO_FUNDS(9),
	BILLING_RESPONSE_CLIENT_NOT_AUTHORIZED(10),
	BILLING_RESPONSE_RESULT_INVALID_IAP_IDENTIFIER(11),
	BILLING_RESPONSE_RESULT_MISSING_SUBSCRIBER_ID(12),
	BILLING_RESPONSE_RESULT_INSUFFICIENT_FUNDS(13),
	BILLING_RESPONSE_RESULT_INACTIVE_ACCOUNT(14);

	//Message Text to display to user
	public String message = null;
	/**
	 * Like message, this lives on the shared constant, so a value set by one caller is seen by
	 * every later user of that constant.
	 */
	public String systemCode = null;


	BillingResponse(final int code) {}

	/**
	 * Retrieves a legible message for the current BillingResponse if message was
	 * not explicitly set. Otherwise it returns the provided explicit-message
	 */
	public String getMessage() {
		return StringUtils.isEmpty(message) ? getLocalizedMessage(this) : message;
	}

	/**
	 * Switches on br rather than this; every constant except ITEM_ALREADY_OWNED maps to an empty
	 * string.
	 */
	public final String getLocalizedMessage(BillingResponse br) {

		switch (br) {
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
				return LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.billingResponseMessageAlreadyOwned.name());
			default:
				return "";
		}
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setMessage(final String msg) {
		message = msg;
	}

	public void setSystemCode(final String code) {
		systemCode = code;
	}

	@Override
	public String toString() {
		return String.format("BillingResponse name=%s message=%s systemCode=%s",
			name(), StringUtils.nullToEmpty(message), StringUtils.nullToEmpty(systemCode));
	}
}
