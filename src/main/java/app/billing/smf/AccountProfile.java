/*
 * Account profile accessor; both the name and type getters always return null.
 */
package app.billing.smf;

public class AccountProfile {
    public String getAccountName() {
        return null;
    }

    public String getAccountType(){
        return null;
    }
}
