/*
 * Gathers what one upload carried: per-account usage keyed by account URL, plus a list of stat
 * batches. Both collections start empty and are returned directly, so callers fill them in place.
 */
package agent.console;

import com.velledex.agent.messaging.model.AccountUsageStat;

import app.traffic.stats.StatBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageSnapshot
{
  public final Map<AccountKey, AccountUsageStat> usageByAccount;
  public final List<StatBatch> entries;

  public UsageSnapshot()
  {

    usageByAccount = new HashMap<AccountKey, AccountUsageStat>();
    entries = new ArrayList<StatBatch>();
  }

  public Map<AccountKey, AccountUsageStat> getUsageMap()
  {
    return usageByAccount;
  }

  public List<StatBatch> getStatBatches()
  {
    return entries;
  }
}
