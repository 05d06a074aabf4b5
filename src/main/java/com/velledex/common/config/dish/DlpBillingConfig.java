package com.velledex.common.config.dish;

import com.velledex.common.config.MoboConfigBase;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The carrier VAS billing service: its token and subscription addresses, the encrypted client id
 * and secret used when no prebootstrap values are at hand, and whether the test environment
 * (test number and test product) is in use. The addresses are set as URLs, the type their getters
 * give, so the YML can set them.
 */
public class DlpBillingConfig implements MoboConfigBase {

    private String urlToken;
    private String urlSubscriptionAdd;
    private String urlSubscriptionConclude;
    private String urlValidateSubscriber;
    private String urlSubscriptionStatus;
    private String pbId;
    private String pbSecret;
    private boolean testEnvironment = false;

    public URL getUrlToken() throws MalformedURLException {
        return new URL(urlToken);
    }

    public void setUrlToken(URL urlToken) {
        this.urlToken = urlToken.toString();
    }

    public URL getUrlSubscriptionAdd() throws MalformedURLException {
        return new URL(urlSubscriptionAdd);
    }

    public void setUrlSubscriptionAdd(URL urlSubscriptionAdd) {
        this.urlSubscriptionAdd = urlSubscriptionAdd.toString();
    }

    public URL getUrlSubscriptionConclude() throws MalformedURLException {
        return new URL(urlSubscriptionConclude);
    }

    public void setUrlSubscriptionConclude(URL urlSubscriptionConclude) {
        this.urlSubscriptionConclude = urlSubscriptionConclude.toString();
    }

    public URL getUrlValidateSubscriber() throws MalformedURLException {
        return new URL(urlValidateSubscriber);
    }

    public void setUrlValidateSubscriber(URL urlValidateSubscriber) {
        this.urlValidateSubscriber = urlValidateSubscriber.toString();
    }

    public URL getUrlSubscriptionStatus() throws MalformedURLException {
        return new URL(urlSubscriptionStatus);
    }

    public void setUrlSubscriptionStatus(URL urlSubscriptionStatus) {
        this.urlSubscriptionStatus = urlSubscriptionStatus.toString();
    }

    public String getPbId() {
        return pbId;
    }

    public void setPbId(String pbId) {
        this.pbId = pbId;
    }

    public String getPbSecret() {
        return pbSecret;
    }

    public void setPbSecret(String pbSecret) {
        this.pbSecret = pbSecret;
    }

    public boolean isTestEnvironment() {
        return testEnvironment;
    }

    public void setTestEnvironment(boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
    }

    /**
     * Called each time the config is handed out. The client id and secret come as given by the
     * YML (pbId, pbSecret, encoded); nothing is derived from them here, so there is nothing to set
     * up beyond what loading did.
     */
    public void initializeAuthTokens() {
    }

    @Override
    public void validate() throws IllegalArgumentException {
        String[] urls = {urlToken, urlSubscriptionAdd, urlSubscriptionConclude, urlValidateSubscriber, urlSubscriptionStatus};
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Malformed dlpBilling url: " + url);
            }
        }
    }
}
