package app.account.store;

import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;

import java.net.URL;
import java.util.List;

/**
 * The accounts the request lookup keeps at hand for the session, with the URL each was found for.
 */
public interface AccountStorage {

    /** The held accounts, or null before any were loaded. */
    Account2[] getAccounts();

    void setAccounts(Account2[] accounts);

    void addAccount(Account2 account);

    /** Records that the account served a request. */
    void markUsed(Account2 account);

    /** Whether a held account's host is the url's host or a parent domain of it. */
    boolean containsAccount(String url);

    /** Of the given accounts, those this storage holds. */
    List<Account2> filterAccounts(List<Account2> accounts, Account2 selected, String userName, String url);

    /** The URL of the held account with the same uid. */
    URL getAccountUrl(Account2 account) throws NotFoundException;
}
