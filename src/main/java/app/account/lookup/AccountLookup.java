/*
 * Declares how callers find, load, filter and update accounts: by user name and URL, by host and
 * port, or from an HTTP request with its preferences, URL index and callback. Store-backed methods
 * report storage failures as StoreException and absent accounts as NotFoundException.
 */
package app.account.lookup;

import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import app.cache.storage.Callback2;
import app.cache.storage.UrlIndex;
import app.identity.ActualPreferences;
import app.store.api.StoreException;
import dns.transport.HttpRequest2;

import java.util.List;

public interface AccountLookup {

    public boolean checkAccount(Account2 account, boolean userInitiated);

    public List<Account2> getAccounts() throws StoreException;

    /**
     * Reloads the account set and returns it as an array, while getAccounts returns the same set
     * as a list.
     */
    public Account2[] refreshAccounts() throws StoreException;

    void ensureAccountsLoaded(long id, String ip, Integer port);

    void applyFilter(Account2 account, String userName, String url,
                     ActualPreferences prefs, FilterBuilder filterBuilder);

    Account2[] findAccounts(String userName) throws StoreException;

    Account2 getAccountFor(String user, String domain, ActualPreferences prefs)
            throws StoreException, NotFoundException;

    void updateAccount(Account2 item) throws StoreException, NotFoundException;

    Account2 getAccountForUrl(String url, ActualPreferences prefs)
            throws StoreException, NotFoundException;

    boolean hasMatchingAccount(long id, String ip, int port);

    /**
     * Resolves the account for one request, combining session lookup, Referer handling, URL index
     * bookkeeping and the callback.
     */
    Account2 getAccountForRequest(long id, String url, String lastUrl,
                                  HttpRequest2 httpRequest, boolean force, boolean userInitiated,
                                  UrlIndex urlIndex, ActualPreferences providePreferences,
                                  Callback2 modernCallback) throws StoreException;

}
