package app.account.store;

import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Session account storage without a size limit, keyed by account uid.
 */
public class AccountStore implements AccountStorage {

    protected final LinkedHashMap<Integer, Account2> accounts;
    protected boolean loaded;

    public AccountStore() {
        this(new LinkedHashMap<Integer, Account2>());
    }

    protected AccountStore(LinkedHashMap<Integer, Account2> map) {
        this.accounts = map;
    }

    @Override
    public synchronized Account2[] getAccounts() {
        return loaded ? accounts.values().toArray(new Account2[0]) : null;
    }

    @Override
    public synchronized void setAccounts(Account2[] all) {
        accounts.clear();
        if (all != null) {
            for (Account2 account : all) {
                accounts.put(account.getUid(), account);
            }
        }
        loaded = true;
    }

    @Override
    public synchronized void addAccount(Account2 account) {
        accounts.put(account.getUid(), account);
        loaded = true;
    }

    @Override
    public synchronized void markUsed(Account2 account) {
        // In an access-ordered map the lookup moves the account to the most recently used end.
        accounts.get(account.getUid());
    }

    @Override
    public synchronized boolean containsAccount(String url) {
        String host = hostOf(url);
        if (host == null) {
            return false;
        }
        for (Account2 account : accounts.values()) {
            String accountHost = hostOf(account.getUrl());
            if (accountHost != null && (host.equals(accountHost) || host.endsWith("." + accountHost))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized List<Account2> filterAccounts(List<Account2> candidates, Account2 selected, String userName,
            String url) {
        List<Account2> result = new ArrayList<>();
        if (candidates != null) {
            for (Account2 account : candidates) {
                if (accounts.containsKey(account.getUid())) {
                    result.add(account);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized URL getAccountUrl(Account2 account) throws NotFoundException {
        Account2 held = accounts.get(account.getUid());
        if (held == null || held.getUrl() == null) {
            throw new NotFoundException("Account not held: " + account.getUid());
        }
        try {
            return new URL(held.getUrl());
        } catch (MalformedURLException e) {
            throw new NotFoundException(e);
        }
    }

    public static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        try {
            String host = new URL(url.contains("://") ? url : "http://" + url).getHost();
            return host == null ? null : host.toLowerCase(Locale.US);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
