/*
 * Carries an account failure as a checked exception, exposing the affected Account2 plus two
 * flags: whether the failure came from cached data and whether the user must reauthenticate.
 */
package app.account.lookup;

import app.account.Account2;

/**
 * Communicates extended information about an account failure.
 */
public class AccountException extends Exception {

	public final Account2	account;
	public final boolean	fromCache;
	public final boolean	reauthRequired;

	public AccountException(final Account2 account, final boolean fromCache, final boolean reauthRequired) {
		this.account = account;
		this.fromCache = fromCache;
		this.reauthRequired = reauthRequired;
	}

	public final Account2 getAccount() {
		return account;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public boolean isReauthRequired() {
		return reauthRequired;
	}

}
