package com.velledex.agent.messaging.model;

/**
 * A task the console hands the agent; taskEnum names its kind ("agentUtil").
 */
public class AgentTask {

    private String taskEnum;
    private Long transactionId;

    public String getTaskEnum() { return taskEnum; }
    public void setTaskEnum(String taskEnum) { this.taskEnum = taskEnum; }
    public Long getTransactionId() { return transactionId; }
    public void setTransactionId(Long transactionId) { this.transactionId = transactionId; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[taskEnum=" + taskEnum + ", transactionId=" + transactionId + "]";
    }
}
