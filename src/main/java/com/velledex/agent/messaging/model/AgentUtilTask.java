package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * An "agentUtil" task: one plugin setting per utility task to run.
 */
public class AgentUtilTask extends AgentTask {

    private List<AgentPluginSetting> agentPluginSettingList;

    public List<AgentPluginSetting> getAgentPluginSettingList() { return agentPluginSettingList; }
    public void setAgentPluginSettingList(List<AgentPluginSetting> list) { this.agentPluginSettingList = list; }
}
