package app.client.cache.session;

import app.account.Account2;

/**
 * Freshness of responses that carry no validators or expiry of their own: they are revalidated
 * once per session interval.
 */
public interface SessionRevalidator {

    /**
     * @return seconds the response for this URL stays fresh before the next revalidation in the
     *         current interval of intervalHours
     */
    long computeRevalidationAge(Account2 account, String url, int intervalHours);
}
