package agent.console;

import com.velledex.agent.messaging.model.AccountUsageStat;

import app.account.Account2;
import app.traffic.stats.StatBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageSnapshot
{
  public final Map<Account2, AccountUsageStat> usageByAccount;
  public final List<StatBatch> entries;

  public UsageSnapshot()
  {

    usageByAccount = new HashMap<Account2, AccountUsageStat>();
    entries = new ArrayList<StatBatch>();
  }

  public Map<Account2, AccountUsageStat> getUsageByAccount()
  {
    return usageByAccount;
  }

  public List<StatBatch> getEntries()
  {
    return entries;
  }
}
