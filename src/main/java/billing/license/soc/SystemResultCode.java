/*
 * Numeric system result codes, mapped to constants by fromCode. UNKNOWN is both the first constant
 * and the fallback for every number without a case.
 */
package billing.license.soc;

public enum SystemResultCode {

    /**
     * Returned for unmapped numbers, and by SocHelper.toSystemCode for text that is not numeric.
     * It has ordinal 0 but is not the constant for code 0.
     */
    UNKNOWN,
    /**
     * Code 0 and the only success value.
     */
    TRANSACTION_SUCCESSFUL,
    INVALID_MDN,
    INVALID_MDN_LENGTH,
    INVALID_NAI,
    INVALID_USER_ID_TYPE,
    USER_DOES_NOT_EXIST,
    DEVICE_IMPROPERLY_PROVISIONED,
    MAKE_PAYMENT_ON_ACCOUNT,
    NOT_AUTHORIZED_FOR_PURCHASES,
    PCS_SERVICE_DISABLED,
    PURCHASE_AUTHORIZATION_FAILED_INTERNALLY,
    PRODUCT_ALREADY_OWNED,
    NO_SUBSCRIPTION_TO_PRODUCT,
    NO_ACTIVE_SUBSCRIPTION_TO_PRODUCT,
    MONTHLY_REFUND_LIMIT_REACHED,
    YEARLY_REFUND_LIMIT_REACHED,
    YEARLY_CONTENT_REFUND_LIMIT_REACHED,
    DEVICE_NOT_FOUND,
    SUSPENDED_MDN,
    MSO_CODE_MISSING,
    NO_NAI,
    PRODUCT_ID_REQUEST_ARGUMENT_INCORRECT,
    LICENSE_ID_REQUEST_ARGUMENT_INCORRECT,
    PRODUCT_VERSION_NOT_AVAILABLE,
    REFUND_CODE_ARGUMENT_MISSING,
    NO_RIGHTS_FOR_PRODUCT,
    ID_REQUEST_ARGUMENT_INCORRECT,
    INVALID_REFUND_CODE,
    /**
     * Code 280001, well outside the 9000 range of the purchase errors.
     */
    SOC_NOT_AVAILABLE;

    /**
     * No case throws. Code 0 is success, and 1 to 11 cover identity and device errors, with gaps
     * such as 5 and 7 to 10. 9001 to 9083 cover payment, refund and argument errors, and 280001
     * maps to SOC_NOT_AVAILABLE. Every other value returns UNKNOWN.
     */
    public static SystemResultCode fromCode(int code) throws IllegalStateException {

        switch (code) {

            case 0:
                return TRANSACTION_SUCCESSFUL;

            case 1:
                return INVALID_MDN;

            case 2:
                return INVALID_MDN_LENGTH;

            case 3:
                return INVALID_NAI;

            case 4:
                return INVALID_USER_ID_TYPE;

            case 6:
                return USER_DOES_NOT_EXIST;

            case 11:
                return DEVICE_IMPROPERLY_PROVISIONED;

            // From 9001 up the codes are sparse; a number between two cases, e.g. 9004, falls to
            // UNKNOWN.
            case 9001:
                return MAKE_PAYMENT_ON_ACCOUNT;

            case 9002:
                return NOT_AUTHORIZED_FOR_PURCHASES;

            case 9003:
                return PCS_SERVICE_DISABLED;

            case 9005:
                return PURCHASE_AUTHORIZATION_FAILED_INTERNALLY;

            case 9013:
                return PRODUCT_ALREADY_OWNED;

            case 9022:
                return NO_SUBSCRIPTION_TO_PRODUCT;

            case 9023:
                return NO_ACTIVE_SUBSCRIPTION_TO_PRODUCT;

            case 9031:
                return MONTHLY_REFUND_LIMIT_REACHED;

            case 9032:
                return YEARLY_REFUND_LIMIT_REACHED;

            case 9033:
                return YEARLY_CONTENT_REFUND_LIMIT_REACHED;

            case 9041:
                return DEVICE_NOT_FOUND;

            case 9042:
                return SUSPENDED_MDN;

            case 9052:
                return MSO_CODE_MISSING;

            case 9057:
                return NO_NAI;

            case 9072:
                return PRODUCT_ID_REQUEST_ARGUMENT_INCORRECT;

            case 9073:
                return LICENSE_ID_REQUEST_ARGUMENT_INCORRECT;

            case 9076:
                return PRODUCT_VERSION_NOT_AVAILABLE;

            case 9077:
                return REFUND_CODE_ARGUMENT_MISSING;

            case 9078:
                return NO_RIGHTS_FOR_PRODUCT;

            case 9079:
                return ID_REQUEST_ARGUMENT_INCORRECT;

            case 9083:
                return INVALID_REFUND_CODE;

            case 280001:
                return SOC_NOT_AVAILABLE;

            default:
                return UNKNOWN;

        }

    }

}
