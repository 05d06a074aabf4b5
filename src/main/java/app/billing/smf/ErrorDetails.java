/*
 * Wraps a list of SmfErrorInfo entries given at construction and returns that same list reference,
 * which may be null.
 */
package app.billing.smf;

import java.util.List;

public class ErrorDetails {

    public List<SmfErrorInfo> errors;

    public ErrorDetails(List<SmfErrorInfo> errors) {
        this.errors = errors;
    }

    public List<SmfErrorInfo> getErrors(){
        return errors;
    }
}
