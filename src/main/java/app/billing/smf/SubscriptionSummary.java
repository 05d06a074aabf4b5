/*
 * Plain record of a subscription code, an integer active status and an expiry date string;
 * toString lists all three.
 */
package app.billing.smf;

public class SubscriptionSummary {
    public String code;
    public int activeStatus;
    public String expiryDate;

    public int getActiveStatus() {
        return activeStatus;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString(){
        return "code: " + code + " activeStatus: " + activeStatus + " expiryDate: " + expiryDate;
    }

}
