/*
 * Holds one lazily created, process-wide current account. Creation locks the class and get/set
 * lock the holder, so readers see the latest value set.
 */
package app.account.lookup;

import app.account.Account2;

/**
 * Threadsafe store for the current account.
 */
public class CurrentAccountHolder {

	public static CurrentAccountHolder instance;

	public Account2 account = null;


	public static synchronized CurrentAccountHolder getInstance() {
		if (instance == null) {
			instance = new CurrentAccountHolder();
		}
		return instance;
	}

	public synchronized Account2 getAccount() {
		return account;
	}

	public synchronized void setAccount(Account2 acct) {
		account = acct;
	}

}
