/*
 * Matches account names against accounts, splitting each name at its first backslash into a domain
 * and a user. A matcher fixes a primary and a secondary name at construction. When a given value
 * is null or empty, it falls back to the default helpers. matches() tests an account against the
 * primary name through the static matchesAccount.
 */
package app.account.lookup;

import com.velledex.common.config.AppConfig;

import app.account.Account2;

/**
 * Matches account names, optionally written as domain\\user, against {@link Account2}s.
 */
public class AccountMatcher {

	public static class DomainUser {

		public final String	username;
		public final String	domain;

		/**
		 * Splits at the first backslash: CORP\alice gives domain CORP and user alice, alice alone
		 * gives an empty domain, and null or empty input leaves both fields empty.
		 */
		public DomainUser(final String username) {
			String u = "", d = "";
			if (username != null && username.length() > 0) {
				u = username;
				int dpos = username.indexOf('\\');
				if (dpos != -1) {
					if (dpos < username.length())
						u = username.substring(dpos + 1);
					d = username.substring(0, dpos);
				}
			}
			this.username = u;
			this.domain = d;
		}

		public String getDomain() {
			return domain;
		}

		public String getUsername() {
			return username;
		}
	}

	public final String	primaryName;
	public final String	secondaryName;


	public AccountMatcher(final String dnsQueryMonitor, final String superHostwait, final String connState, final String verifyXmlPassword, final Object floodSet) {

		// A null or empty superHostwait falls back to defaultPrimaryName, which returns an empty
		// string.
		if (superHostwait != null && superHostwait.length() > 0)
			primaryName = superHostwait;
		else
			primaryName = this.defaultPrimaryName(verifyXmlPassword, floodSet);

		if (connState != null && connState.length() > 0)
			secondaryName = connState;
		else
			secondaryName = defaultSecondaryName(verifyXmlPassword, floodSet);
	}

	public String getSecondaryName() {
		return secondaryName;
	}

	public String getPrimaryName() {
		return primaryName;
	}

	/**
	 * Domains must match case-insensitively when both are present; usernames are then compared, ignoring case if the
	 * account's config says so.
	 */
	public static boolean matchesAccount(String accountName, Account2 acct) {
		DomainUser dnsQueryMonitor = new DomainUser(acct.getUsername());
		DomainUser superHostwait = new DomainUser(accountName);

		// A domain only causes a rejection when both sides have one: account CORP\alice matches
		// the name alice but not OTHER\alice.
		if (dnsQueryMonitor.getDomain().length() > 0 && superHostwait.getDomain().length() > 0 && !superHostwait.getDomain().equalsIgnoreCase(dnsQueryMonitor.getDomain()))
			return false;
		else if (dnsQueryMonitor.getUsername().length() > 0 || superHostwait.getUsername().length() > 0) {
			AppConfig cfg = app.account.AccountMatcher.resolveAppConfig(acct);
			if (cfg.isUsernameIgnoreCase())
				return superHostwait.getUsername().equalsIgnoreCase(dnsQueryMonitor.getUsername());
			else
				return superHostwait.getUsername().equals(dnsQueryMonitor.getUsername());
		}
		// Reached only when both usernames are empty, so two blank names match whatever the config
		// says.
		return true;
	}

	public boolean matches(Account2 acctDesc) {
		return matchesAccount(primaryName, acctDesc);
	}

	public final String defaultSecondaryName(String name, Object floodSet) {
		return "";
	}


	public final String defaultPrimaryName(String name, Object floodSet) {
		return "";
	}
}
