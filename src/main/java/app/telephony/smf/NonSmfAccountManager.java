/*
 * Fills the SmfClient interface for builds without SMF support. Each data or query method calls
 * Asserts.assertWithMessage with false and then throws IllegalStateException, so none of them
 * returns a value. Only isReady and isInitialized answer, with true and false. The constructor
 * keeps none of its arguments, so instances hold no state and need no call order.
 */
package app.telephony.smf;

import android.content.Context;

import com.velledex.common.config.MoboAccountInfo;

import app.billing.product.DeviceInfo;
import app.billing.smf.AccessToken;
import app.billing.smf.AccountProfile;
import app.billing.smf.SmfClient;
import app.billing.smf.SmfErrorException;
import app.billing.smf.SmfWrapperException;
import app.billing.smf.StringMatcher;
import app.billing.smf.SubscriberInfo;
import app.billing.smf.SubscriberRequest;
import app.billing.smf.SubscriptionSummary;
import app.settings.Asserts;
import app.settings.SettingsStore2;

import java.util.List;

public class NonSmfAccountManager implements SmfClient {

    /**
     * Every argument is ignored; nothing here touches the context, the settings, the device info
     * or the flags.
     */
    public NonSmfAccountManager(DeviceInfo deviceForUserPassService, Context context, SettingsStore2 settings, boolean isLoggedIn, String carrierId, boolean clientSideMwsAvailable) {

    }

    @Override
    public String fetchToken(String description, boolean force) throws SmfErrorException, SmfWrapperException {
        // The throw after the assertion call ends the method whatever that helper does, and it
        // also satisfies the compiler's need for a return value.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public List<StringMatcher> fetchErrorMatchers(boolean byPassCache, boolean bypassClientSideMws) throws SmfErrorException,
            SmfWrapperException {

        // The declared SmfErrorException and SmfWrapperException never come from these bodies;
        // callers get an unchecked IllegalStateException instead.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");

    }

    @Override
    public AccessToken fetchSubscription(SubscriberRequest request, boolean bypassClientSideMws)
            throws SmfErrorException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public SubscriberInfo fetchSubscriberInfo(String msisdn, String networkRegion, boolean bypassClientSideMws)
            throws SmfErrorException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public boolean isConnected() {

        // Even this boolean probe throws instead of answering false, so code holding an instance
        // cannot use it to test connectivity.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public String getAccountId(boolean updateCache)
            throws SmfErrorException, SmfWrapperException {

        // updateCache is ignored, as this class holds no cache.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public AccountProfile fetchAccountStatus(String accountId, boolean bypassClientSideMws, boolean cacheForSeconds) throws SmfErrorException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public void clearCache() {
        // clearCache has nothing to clear, yet it throws like the fetch methods rather than
        // returning quietly.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");

    }

    @Override
    public List<SubscriptionSummary> getLicenses(boolean includeExpired) throws SmfWrapperException,
            SmfErrorException {

        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public boolean isSubscribed(boolean activeOnly) throws SmfErrorException, SmfWrapperException {

        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");

    }

    @Override
    public boolean isRetryable(Exception cause) {
        // The passed exception is never classified; every call ends in IllegalStateException.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public String getPlan(boolean activeOnly) throws SmfErrorException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public List<SubscriptionSummary> getSubscriptions(boolean includeExpiredSubs) throws SmfErrorException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public String getPlanName(String planId, boolean bypassClientSideMws) throws SmfErrorException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public boolean isAvailable() {
        // Like isConnected, this throws rather than reporting false.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public MoboAccountInfo getAccountInfo() throws SmfErrorException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public boolean isReady() {
        // One of only two methods that return normally; it reports ready while isInitialized below
        // reports false.
        return true;
    }

    @Override
    public boolean isInitialized() {
        // A fixed false, so a caller asking this gets a plain answer without the exception.
        return false;
    }
}
