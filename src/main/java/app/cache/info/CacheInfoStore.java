package app.cache.info;

import java.util.HashMap;
import java.util.Map;

import app.account.Account2;
import app.client.cache.session.SessionRevalidator;

/**
 * Remembers when each URL's session interval began: a response stays fresh for what is left of
 * the interval, and once it has run out the next lookup begins a new interval (the entry is
 * revalidated then).
 */
public class CacheInfoStore implements SessionRevalidator {

    private final Map<String, Long> intervalStart = new HashMap<>();

    @Override
    public synchronized long computeRevalidationAge(Account2 account, String url, int intervalHours) {
        long now = System.currentTimeMillis();
        long intervalMillis = intervalHours * 3600_000L;
        Long start = intervalStart.get(url);
        if (start == null || now - start >= intervalMillis) {
            intervalStart.put(url, now);
            return 0;
        }
        return (intervalMillis - (now - start)) / 1000;
    }
}
