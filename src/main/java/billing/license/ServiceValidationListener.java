/*
 * Reports a failed service validation for a number, with code and message.
 */
package billing.license;

public interface ServiceValidationListener {

    void unableToValidateService(String telephoneNumber, String errorCode, String message);
}
