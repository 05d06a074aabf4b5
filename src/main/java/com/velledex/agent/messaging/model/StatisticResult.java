package com.velledex.agent.messaging.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The statistics of one URL of an account ("page", "object" or "sync").
 */
public class StatisticResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String statKeyType;
    private AccountStat accountStat;
    private String url;
    private List<Statistic> statisticList = new LinkedList<Statistic>();

    public String getStatKeyType() { return statKeyType; }
    public void setStatKeyType(String statKeyType) { this.statKeyType = statKeyType; }
    public AccountStat getAccountStat() { return accountStat; }
    public void setAccountStat(AccountStat accountStat) { this.accountStat = accountStat; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public List<Statistic> getStatisticList() { return statisticList; }
    public void setStatisticList(List<Statistic> statisticList) { this.statisticList = statisticList; }
}
