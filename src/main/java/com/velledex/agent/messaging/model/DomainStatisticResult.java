package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * postStats item: one page of per-domain traffic statistics.
 */
public class DomainStatisticResult extends Message {

    private static final long serialVersionUID = 1L;

    private List<DomainStatisticFromClient> domainStatisticList;

    public List<DomainStatisticFromClient> getDomainStatisticList() { return domainStatisticList; }
    public void setDomainStatisticList(List<DomainStatisticFromClient> list) { this.domainStatisticList = list; }
}
