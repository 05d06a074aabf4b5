/*
 * Token holder whose getValue always returns null and stores no state.
 */
package app.billing.smf;

public class AccessToken {

    public String getValue(){
        return null;
    }
}
