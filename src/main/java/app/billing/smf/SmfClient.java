/*
 * Contract for a subscription-management client covering token and subscription fetches,
 * subscriber and account lookups, error matchers, plan and license queries, cache clearing and
 * status checks. Failures surface as SmfErrorException or SmfWrapperException. Several calls take
 * an isSSL flag, and some take useCache, forceCheck or forceRefresh switches.
 */
package app.billing.smf;

import com.velledex.common.config.MoboAccountInfo;

import java.util.List;

public interface SmfClient {
    AccessToken fetchSubscription(SubscriberRequest subscriberRequest, boolean isSSL) throws
            SmfErrorException, SmfWrapperException;

    String fetchToken(String subscriberId, boolean isSSL) throws
            SmfErrorException, SmfWrapperException;

    /**
     * The access token is passed as a plain string rather than as an AccessToken object.
     */
    SubscriberInfo fetchSubscriberInfo(String accessToken, String idType, boolean isSSL) throws
            SmfErrorException, SmfWrapperException;

    AccountProfile fetchAccountStatus(String accessToken, boolean isSSL, boolean useCache) throws SmfErrorException, SmfWrapperException;

    List<StringMatcher> fetchErrorMatchers(boolean isSSL, boolean useCache) throws SmfErrorException, SmfWrapperException;

    String getPlanName(String planId, boolean forceRefresh) throws SmfErrorException, SmfWrapperException;

    void clearCache();

    List<SubscriptionSummary> getLicenses(boolean forceCheck) throws SmfErrorException, SmfWrapperException;

    boolean isSubscribed(boolean forceCheck) throws SmfErrorException, SmfWrapperException;

    /**
     * Declares no checked exceptions, so it can classify a caught exception without adding another
     * try block.
     */
    boolean isRetryable(Exception ex);

    boolean isReady();

    MoboAccountInfo getAccountInfo() throws SmfErrorException, SmfWrapperException;

    boolean isAvailable();

    String getPlan(boolean appRestart) throws SmfErrorException, SmfWrapperException;

    List<SubscriptionSummary> getSubscriptions(boolean b) throws SmfErrorException, SmfWrapperException;

    String getAccountId(boolean forceCheck) throws SmfErrorException, SmfWrapperException;

    boolean isConnected();

    boolean isInitialized();
}
