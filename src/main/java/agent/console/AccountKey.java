/*
 * Wraps an account so it can key hash maps by its URL alone: two keys whose accounts share a URL
 * count as the same key, whatever else differs between the accounts.
 */
package agent.console;

import app.account.Account2;

public class AccountKey
{

    public Account2 account;

    public AccountKey(Account2 account2)
    {
        account = account2;
    }

    public Account2 getAccount()
    {
        return account;
    }

    /**
     * Equality and hashCode both use only the URL, so the two stay consistent for HashMap lookups.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof AccountKey)
        {
            AccountKey key1 = (AccountKey)obj;
            String url1 = key1.getAccount().getUrl();
            String url2 = getAccount().getUrl();
            return url1.equals(url2);
        } else
        {
            return false;
        }
    }

    public int hashCode()
    {
        String url = account.getUrl();
        return url.hashCode();
    }
}
