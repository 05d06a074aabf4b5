/*
 * Checked exception that carries ErrorDetails and an optional cause. The create factory builds a
 * one-entry detail list from an error code string and a numeric value. toString prefers the cause,
 * then the details, then the message.
 */
package app.billing.smf;

import java.util.Arrays;

public class SmfErrorException extends Exception {

    public ErrorDetails details;
    /**
     * Kept in its own field and never passed to super, so Throwable.getCause() does not return it.
     */
    public Exception cause;

    public SmfErrorException(ErrorDetails details) {
        this(details, null);
    }

    public static SmfErrorException create(String errorCode, int errorCodeValue) {
        SmfErrorInfo error =
                new SmfErrorInfo(errorCodeValue, "testFriendlyDescription", errorCode, "testSystemMessage", "testSystemCode");

        ErrorDetails ed =
                new ErrorDetails(Arrays.asList(error));

        return new SmfErrorException(ed);
    }

    public SmfErrorException(ErrorDetails details, Exception cause) {
        // Calls details.getErrors() before storing anything, so a null details argument throws
        // NullPointerException here.
        super(details.getErrors().toString());
        this.details = details;
        this.cause = cause;
    }

    public ErrorDetails getDetails() {
        return details;
    }

    public Exception getWrappedException() {
        return cause;
    }
    @Override
    public String toString() {
        if(cause != null){
            return cause.toString();
        }
        if (details != null) {
            return details.getErrors().toString();
        }
        if (getMessage() != null) {
            return "SmfErrorException message=" +getMessage();
        }

        return "SmfErrorException";


    }
}
