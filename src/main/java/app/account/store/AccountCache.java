package app.account.store;

import app.account.Account2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Session account storage bounded to a number of accounts; the least recently used account is
 * dropped when a new one does not fit.
 */
public class AccountCache extends AccountStore {

    public final int maxAccounts;

    public AccountCache(final int maxAccounts) {
        super(new LinkedHashMap<Integer, Account2>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Account2> eldest) {
                return size() > Math.max(1, maxAccounts);
            }
        });
        this.maxAccounts = maxAccounts;
    }
}
