package com.velledex.agent.messaging.model;

import java.util.List;
import java.util.Map;

/**
 * Statistics summary posted under STATS or NON_MOBO_SUMMARY.
 */
public class MoboManagerResult extends Message {

    private static final long serialVersionUID = 1L;

    private List<StatisticResult> statisticResultList;
    private Map<AccountStat, AccountUsageStat> accountUsageResultMap;
    private long diskSpace;

    public List<StatisticResult> getStatisticResultList() { return statisticResultList; }
    public void setStatisticResultList(List<StatisticResult> list) { this.statisticResultList = list; }
    public Map<AccountStat, AccountUsageStat> getAccountUsageResultMap() { return accountUsageResultMap; }
    public void setAccountUsageResultMap(Map<AccountStat, AccountUsageStat> map) { this.accountUsageResultMap = map; }
    public long getDiskSpace() { return diskSpace; }
    public void setDiskSpace(long diskSpace) { this.diskSpace = diskSpace; }
}
