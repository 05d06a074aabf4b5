/*
 * Serializable holder for the outcome of a license check: the licenses and products found, plus
 * flags for an active trial, service plan and recurring subscription. The caller fills the public
 * fields through the setters. After the no-argument constructor, the collections are null and the
 * flags are false.
 */
package billing.license;

import com.velledex.agent.messaging.model.ProductForClient;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import app.reminder.License;

public class LicenseState implements Serializable {

    public List<License> licenses;
    public Set<ProductForClient> products;
    public boolean trialActive;
    public boolean serviceActive;
    public boolean recurringActive;

    public LicenseState( ) {

    }

    /**
     * Throws NullPointerException if setLicenses was never called.
     */
    public int getLicenseCount() {
        return licenses.size();
    }

    public List<License> getLicenses() {
        return licenses;
    }

    public Set<ProductForClient> getProducts() {
        return products;
    }

    public boolean isTrialActive() {
        return trialActive;
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    public boolean isRecurringActive() {
        return recurringActive;
    }

    public void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public void setTrialActive(boolean trialActive) {
        this.trialActive = trialActive;
    }

    public void setLicenses(List<License> licenses) {
        this.licenses = licenses;
    }

    public void setRecurringActive(boolean hasActiveRecurring) {
        this.recurringActive = hasActiveRecurring;
    }

    public void setProducts(Set<ProductForClient> products) {
        this.products = products;
    }

}
