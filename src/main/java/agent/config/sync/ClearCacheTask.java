/*
 * Purges cached accounts through the CacheManager, either every account returned by the cache or
 * the single account matched by user and base URL. AgentUtilTaskRunner wires the cache and the
 * handler, then calls configure with the task's property map, and only then execute. A
 * RuntimeException from configure is recorded as MISCONFIGURED, and one from execute is recorded
 * as FAILED.
 */
package agent.config.sync;

import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.store.api.StoreException;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Clear the cache for an account or all accounts.
 *
 * <p>Phase 1: store and validate the account user and base URL.<br>
 * <p>Phase 2: purge the cache of the matching accounts through the account handler.
 */
public class ClearCacheTask extends AgentTaskBase {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ClearCacheTask.class.getName());

  /** accountUser and accountBaseUrl params. A base URL of "ALL" means every cached account. */
  public String accountUser;
  public String accountBaseUrl;


  public ClearCacheTask() {
    super();
  }

  @Override
  public void configure(final Map<String, Object> p) {
    this.accountUser = (String) p.get("ACCOUNT_USER");
    this.accountBaseUrl = (String) p.get("ACCOUNT_BASEURL");

    // Both parameters are required, but an empty user is accepted. With both missing the message
    // ends "accountUser accountBaseUrl"; with only the URL missing it ends " accountBaseUrl", with
    // a leading space.
    if (accountUser == null || accountBaseUrl == null) {
      final String missing = (accountUser == null ? "accountUser" : "")
          + (accountBaseUrl == null ? " accountBaseUrl" : "");
      throw new RuntimeException("Missing required parameter: " + missing);
    }
  }

  @Override
  public String execute(final String agentGuid, final SettingsStore2 readerFactory,
      final ProblemReporterSubmitter dialogListener) throws StoreException {
    try {
      final StringBuilder result = new StringBuilder();
      // Only the exact, case-sensitive "ALL" selects every account. Any other value is looked up
      // together with the user.
      if (accountBaseUrl.equals("ALL")) {
        final Collection<Account2> accounts = cache.getAll();
        if (accounts != null) {
          for (Account2 account : accounts) {
            accountHandler.deleteAccount(account, false);
            // In the ALL case each purged account adds one line ending in CRLF. The single-account
            // case adds no line terminator.
            result.append("Purged cache: baseUrl=").append(account.getUrl())
                .append(" accountUser=")
                .append(account.getUsername() == null ? "" : account.getUsername())
                .append("\r\n");
            LOG.info("processClearCacheTask: purged cache for acct=" + account.getUid());
          }
        }
      } else {
        // If no account matches, a null result fails at the latest at getUrl, and the catch below
        // turns that into the "Invalid account given" error.
        final Account2 account = cache
            .getBy(accountUser.isEmpty() ? null : accountUser, accountBaseUrl);
        accountHandler.deleteAccount(account, false);
        result.append("Purged cache: baseUrl=").append(account.getUrl())
            .append(" accountUser=")
            .append(account.getUsername() != null ? account.getUsername() : "");
        LOG.info("processClearCacheTask: purged cache for acct=" + account.getUid());
      }
      return result.toString();
    } catch (RuntimeException e) {
      // This replaces any RuntimeException, including one thrown partway through the ALL loop.
      // Accounts deleted before the failure stay deleted, and the message names only the base URL.
      throw new RuntimeException("Invalid account given: " + accountBaseUrl);
    }
  }
}
