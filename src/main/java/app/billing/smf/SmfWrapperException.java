/*
 * Exception exposing a public cause field; toString delegates to that field, so the field must be
 * non-null.
 */
package app.billing.smf;

public class SmfWrapperException extends Exception {

    public Exception cause;

    public Exception getWrappedException() {
        return cause;
    }

    @Override
    public String toString() {
        return cause.toString();
    }

}
