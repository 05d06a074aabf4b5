package com.velledex.agent.messaging.model;

/**
 * Result of one utility task, queued by the agent and posted back under AGENT_UTIL.
 */
public class AgentUtilTaskResult extends Message {

    private static final long serialVersionUID = 1L;

    private String taskType;
    private Long transactionId;
    private boolean successFlag;
    private String resultCode;
    private String resultData;
    private String exceptionMessage;
    private long dateTimeMillis;
    private long duration;

    public String getTaskType() { return taskType; }
    public void setTaskType(String taskType) { this.taskType = taskType; }
    public Long getTransactionId() { return transactionId; }
    public void setTransactionId(Long transactionId) { this.transactionId = transactionId; }
    public boolean isSuccessFlag() { return successFlag; }
    public void setSuccessFlag(boolean successFlag) { this.successFlag = successFlag; }
    public String getResultCode() { return resultCode; }
    public void setResultCode(String resultCode) { this.resultCode = resultCode; }
    public String getResultData() { return resultData; }
    public void setResultData(String resultData) { this.resultData = resultData; }
    public String getExceptionMessage() { return exceptionMessage; }
    public void setExceptionMessage(String exceptionMessage) { this.exceptionMessage = exceptionMessage; }
    public long getDateTimeMillis() { return dateTimeMillis; }
    public void setDateTimeMillis(long dateTimeMillis) { this.dateTimeMillis = dateTimeMillis; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    @Override
    public String toString() {
        return "AgentUtilTaskResult[taskType=" + taskType + ", transactionId=" + transactionId + ", resultCode=" + resultCode
                + ", successFlag=" + successFlag + ", exceptionMessage=" + exceptionMessage + "]";
    }
}
