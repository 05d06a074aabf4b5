package com.velledex.agent.messaging.model;

import com.velledex.agent.messaging.AgentRequestHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * What both framings of a management console message share: the messaging version, the request
 * method or response code of the first line, the header lines and the payload. Recognized
 * headers are stored parsed (AgentRequestHeader.parseValue), others as raw text.
 */
public abstract class CommonControlMessage {

    protected final Map<AgentRequestHeader, Object> recognizedHeaders = new HashMap<AgentRequestHeader, Object>();
    protected final Map<String, String> unrecognizedHeaders = new HashMap<String, String>();
    protected byte[] contentBytes;
    protected String contentText;
    protected String responseCode;
    protected String requestMethod;
    protected int messagingVersion;
    protected boolean isEnabled = true;

    public Object getHeader(AgentRequestHeader header) {
        return recognizedHeaders.get(header);
    }

    public void putHeader(AgentRequestHeader header, String value) {
        recognizedHeaders.put(header, header.parseValue(value));
    }

    public String getUnrecognizedHeader(String name) {
        return unrecognizedHeaders.get(name);
    }

    public void putUnrecognizedHeader(String name, String value) {
        unrecognizedHeaders.put(name, value);
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getContentType() {
        return (String) recognizedHeaders.get(AgentRequestHeader.CONTENT_TYPE);
    }

    /**
     * The contentLength header, or 0 when the message has none.
     */
    public int getContentLength() {
        Object length = recognizedHeaders.get(AgentRequestHeader.CONTENT_LENGTH);
        return length == null ? 0 : ((Integer) length).intValue();
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getMessagingVersion() {
        return messagingVersion;
    }

    public void setMessagingVersion(int messagingVersion) {
        this.messagingVersion = messagingVersion;
    }

    public String getAgentGuid() {
        return (String) recognizedHeaders.get(AgentRequestHeader.AGENT_GUID);
    }

    /**
     * The agentOid header as a number, or null when it is absent or empty.
     */
    public Long getAgentOid() {
        Object oid = recognizedHeaders.get(AgentRequestHeader.AGENT_OID);
        if (oid == null || oid.toString().isEmpty()) {
            return null;
        }
        return Long.valueOf(oid.toString().trim());
    }

    /**
     * False when no console is configured, so nothing was sent.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
