package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * Answer to getAgentMessage: the agent's configuration and the tasks to run, or an error.
 */
public class AgentMessage {

    private AgentConfig agentConfig;
    private List<AgentUtilTask> agentTaskList;
    private Exception error;

    public AgentConfig getAgentConfig() { return agentConfig; }
    public void setAgentConfig(AgentConfig agentConfig) { this.agentConfig = agentConfig; }
    public List<AgentUtilTask> getAgentTaskList() { return agentTaskList; }
    public void setAgentTaskList(List<AgentUtilTask> agentTaskList) { this.agentTaskList = agentTaskList; }
    public Exception getError() { return error; }
    public void setError(Exception error) { this.error = error; }
}
