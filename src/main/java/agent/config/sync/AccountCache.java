/*
 * Declares a cache of Account2 objects looked up by user and URL, with templates kept apart from
 * the plain account list; ClearCacheTask reads getAll and getBy to pick the accounts it purges.
 */
package agent.config.sync;

import app.account.Account2;

import java.util.List;

/** Shared cache of accounts discovered by the agent. */
public interface AccountCache {
  List<Account2> getAccountsByUser(String user);

  void addAccount(Account2 account);

  void replaceAccount(Account2 old, Account2 replacement, List<Account2> newClones);

  void clear();

  List<Account2> getTemplates();

  void updateTemplates(Account2 catalog, List<Account2> templatesForCatalog);

  void removeAccount(Account2 account);

  List<Account2> getAll();

  List<Account2> getAllIncludingTemplates();

  /**
   * ClearCacheTask passes null as the user when its configured user is an empty string.
   */
  Account2 getBy(String user, String url);
}
