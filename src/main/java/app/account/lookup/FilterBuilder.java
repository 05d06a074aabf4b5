package app.account.lookup;

import java.net.MalformedURLException;

import app.account.Account2;

/**
 * Receives the account an account lookup has selected, after the passwords of its matching
 * accounts have been brought in line.
 */
public interface FilterBuilder {
    void accept(Account2 account) throws MalformedURLException;
}
