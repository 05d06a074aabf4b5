package com.velledex.agent.messaging;

import com.velledex.agent.messaging.model.Message;

import app.billing.product.LogEntry;

import java.util.Objects;

/**
 * A log event of the agent, posted under LOG_EVENT. Two messages are equal when their agent and
 * their event's level, tag, source, thread and message match, so repeats can be counted.
 */
public class MoboLoggingEventMessage extends Message {

    private static final long serialVersionUID = 1L;

    private LogEntry logEvent;

    public static MoboLoggingEventMessage create(String agentGuid, LogEntry logEvent) {
        MoboLoggingEventMessage message = new MoboLoggingEventMessage();
        message.setAgentGuid(agentGuid);
        message.setServerDateTimeMillis(System.currentTimeMillis());
        message.logEvent = logEvent;
        return message;
    }

    public LogEntry getLogEvent() {
        return logEvent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MoboLoggingEventMessage)) {
            return false;
        }
        MoboLoggingEventMessage other = (MoboLoggingEventMessage) obj;
        if (!Objects.equals(getAgentGuid(), other.getAgentGuid())) {
            return false;
        }
        if (logEvent == null || other.logEvent == null) {
            return logEvent == other.logEvent;
        }
        return logEvent.getLevel() == other.logEvent.getLevel()
                && Objects.equals(logEvent.getTag(), other.logEvent.getTag())
                && Objects.equals(logEvent.getSource(), other.logEvent.getSource())
                && Objects.equals(logEvent.getThread(), other.logEvent.getThread())
                && Objects.equals(logEvent.getMessage(), other.logEvent.getMessage());
    }

    @Override
    public int hashCode() {
        if (logEvent == null) {
            return Objects.hashCode(getAgentGuid());
        }
        return Objects.hash(getAgentGuid(), logEvent.getLevel(), logEvent.getTag(), logEvent.getMessage());
    }
}
