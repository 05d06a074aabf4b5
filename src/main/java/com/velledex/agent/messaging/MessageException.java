package com.velledex.agent.messaging;

/**
 * Thrown when a management console message breaks the framing: a bad first line, a malformed
 * header line, a missing content type, or a payload shorter than its content length.
 */
public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageException() {
        super();
    }

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
