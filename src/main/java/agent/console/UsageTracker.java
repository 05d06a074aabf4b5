/*
 * Accumulates per-account traffic usage between uploads and hands it off in one step. collectUsage
 * copies every entry into both the outgoing server map and a snapshot, stamps all entries with one
 * shared time, then empties the tracker. Every method locks on the tracker, so a collect cannot
 * interleave with a record or add.
 */
package agent.console;

import com.velledex.agent.messaging.model.AccountStat;
import com.velledex.agent.messaging.model.AccountUsageStat;

import app.account.Account2;
import app.account.AccountMatcher;

import java.util.HashMap;
import java.util.Map;

public class UsageTracker {
  public final Map<AccountKey, AccountUsageStat> usageByAccount = new HashMap<AccountKey, AccountUsageStat>();

  /**
   * Replaces any earlier entry for the same URL rather than adding to it.
   */
  public synchronized void recordUsage(Account2 account2, long bytesTx, long bytesRx) {
    AccountKey key = new AccountKey(account2);
    AccountUsageStat stat = new AccountUsageStat(bytesTx, bytesRx);
    usageByAccount.put(key, stat);
  }

  /**
   * Adds usage back for an account, combining it with any usage recorded since.
   */
  public synchronized void addUsage(AccountKey key, long usage, long maxUsage) {
    AccountUsageStat stat = usageByAccount.get(key);
    if (stat == null) {
      usageByAccount.put(key, new AccountUsageStat(usage, maxUsage));
    } else {
      // Usage adds up while the maximum keeps the larger value; for example, a stored 100/500 plus
      // 40/300 gives 140/500.
      stat.setUsage(stat.getUsage() + usage);
      stat.setMaxUsage(Math.max(stat.getMaxUsage(), maxUsage));
    }
  }

  public synchronized void collectUsage(UsageSnapshot snapshot, Map<AccountStat, AccountUsageStat> mmcUsage, long mmcStatDate) {
    for (Map.Entry<AccountKey, AccountUsageStat> entry : usageByAccount.entrySet()) {
      AccountKey key = entry.getKey();
      Account2 account = key.getAccount();
      AccountUsageStat stat = entry.getValue();
      if (stat != null) {
        // MMC stats use one global dateTime for _all_ accounts in the upload:
        stat.setDateTimeMillis(mmcStatDate);

        AccountStat accountStat = new AccountStat();
        accountStat.setUid(account.getUid());
        accountStat.setUrl(account.getUrl());
        accountStat.setAppType(AccountMatcher.resolveAppConfig(account).getName());
        accountStat.setUser(account.getUsername());

        mmcUsage.put(accountStat, stat);
        // The same stat object goes into both maps, so a later change to it shows in each map.
        snapshot.getUsageMap().put(key, stat);
      }
    }
    usageByAccount.clear();
  }

  public synchronized void reset() {
    usageByAccount.clear();
  }

}
