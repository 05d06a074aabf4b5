/*
 * Keeps a set of accounts and answers whether any account's URL, together with its host aliases,
 * matches a given host. Additions and lookups both lock the same set.
 */
package app.account.lookup;

import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.net.tls.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Holds accounts and checks hosts against them.
 */
public class AccountHostRegistry {

	public static final Logger		logger		= MoboLogger.INSTANCE.getLogger(AccountHostRegistry.class.getName());

	/**
	 * Guarded by its own monitor; whether two accounts count as duplicates is decided by
	 * Account2's equals and hashCode.
	 */
	public final Set<Account2>					accounts	= new HashSet<Account2>();

	public AccountHostRegistry() {
	}

	public void addAccount(final Account2 accountObject) throws MalformedURLException {
		synchronized (accounts) {
			accounts.add(accountObject);
		}
	}

	public boolean hasMatchingAccount(final String host) {
		synchronized (accounts) {
			for (final Account2 acct : accounts) {
				try {
					URL url = new URL(acct.getUrl());
					// A URL with no explicit port reports -1, so the scheme's default port is used
					// instead, e.g. 443 for https.
					if (UrlUtils.urlMatchesHost(host, acct.getHostAliasList(), url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort())) {
						return true;
					}
				} catch (MalformedURLException e) {
					logger.error("Bad url: acct=" + acct, e);
				}
			}
			return false;
		}
	}

}
