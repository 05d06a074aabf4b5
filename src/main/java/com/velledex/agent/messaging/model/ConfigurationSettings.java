package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * Parameters of a configuration sync task (CT_JSON): the global template and the managed sites.
 */
public class ConfigurationSettings {

    private AgentConfigTemplate configTemplate;
    private List<Account> serverAccounts;
    private Boolean siteConfigAllowUserSites;
    private List<String> siteConfigDeleteDisallowedUserSites;

    public AgentConfigTemplate getConfigTemplate() { return configTemplate; }
    public List<Account> getServerAccounts() { return serverAccounts; }
    public Boolean getSiteConfigAllowUserSites() { return siteConfigAllowUserSites; }
    public List<String> getSiteConfigDeleteDisallowedUserSites() { return siteConfigDeleteDisallowedUserSites; }

    @Override
    public String toString() {
        return "ConfigurationSettings[configTemplate=" + configTemplate + ", serverAccounts="
                + (serverAccounts == null ? "null" : String.valueOf(serverAccounts.size()))
                + ", siteConfigAllowUserSites=" + siteConfigAllowUserSites + "]";
    }
}
