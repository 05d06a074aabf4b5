package app.cache.engine;

import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.AccountException;
import app.account.lookup.AccountHostRegistry;
import app.account.lookup.AccountMatcher;
import app.account.Account2;
import app.net.tls.UrlUtils;

public class CacheRequestChecker {
    /**
     * Returns normally when the request may go ahead, and throws AccountException when a known
     * user's credentials do not match. It can also set beginAuthenticationByPackage[0] to ask the
     * caller to start authentication.
     */
    public static void validateRequest(Account2 accountResult, AppConfig appConfig, AccountMatcher accountMatcher, String url, boolean requestMobolized, boolean noPreferredAccountReauthenticates, boolean[] beginAuthenticationByPackage, AccountHostRegistry authenticatedMatcher2) throws AccountException {
        try {
            app.account.AccountMatcher.checkAccountExists(accountResult);
        } catch (NotFoundException e) {
            // The re-authentication path needs a username, no primary name on the matcher, and an
            // output array with at least one slot.
            if (noPreferredAccountReauthenticates && accountResult.getUsername().length() > 0 && accountMatcher.getPrimaryName().length() == 0 && beginAuthenticationByPackage != null && beginAuthenticationByPackage.length > 0) {
                // Authentication is requested when no authenticated account covers the url, or
                // when the app config forces re-authentication on every request.
                if (!authenticatedMatcher2.hasMatchingAccount(url) || appConfig.isReauthenticateAllRequests()) {
                    beginAuthenticationByPackage[0] = true;
                }
                return;
            }
            // The exception is thrown only when the url is allowed for this account's host or
            // aliases, and then either the matcher rejects the account or the secondary name is
            // not its password.
            if (accountResult.getUsername().length() > 0 && UrlUtils.isUrlAllowed(accountResult.getUrl(), accountResult.getHostAliasList(), url) && (!accountMatcher.matches(accountResult) || !accountResult.matchesPassword(accountMatcher.getSecondaryName()))) {
                throw new AccountException(accountResult, requestMobolized, noPreferredAccountReauthenticates);
            }
            return;
        }
        return;
    }
}
