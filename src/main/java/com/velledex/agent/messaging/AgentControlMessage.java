/*
 * Control message whose header-backed properties (blacklist version, content format, disabled
 * reason, FCM token) are read from and written to the inherited recognizedHeaders map keyed by
 * AgentRequestHeader. Content bytes, content text and response code sit in plain inherited fields
 * instead. Each header setter pairs with a getter, so a value put by one is what the other
 * returns.
 */
package com.velledex.agent.messaging;

import com.velledex.agent.messaging.model.CommonControlMessage;
import com.velledex.agent.messaging.model.ContentFormat;

public class AgentControlMessage extends CommonControlMessage {

    public static final String CONTENT_TYPE_APPLICATION_ZIP = "application/zip";
    public static final String CONTENT_TYPE_TEXT_XML = "text/xml";

    public static final String EXCESSIVE_RESTARTS = "excessive restarts";
    public static final String METHOD_APPROVE_DETAILED_STATS = "approveDetailedStats";
    public static final String METHOD_GET_AGENT_MESSAGE = "getAgentMessage";
    public static final String METHOD_CHECK_FOR_PR = "checkForPR";
    public static final String METHOD_CHECK_CLIENT_ENABLED = "checkClientEnabled";
    public static final String METHOD_PRE_BOOTSTRAP = "preBootstrap";
    public static final String METHOD_BOOTSTRAP_CHECKIN = "bootstrapCheckin";
    public static final String METHOD_POST_LOGS = "postLogs";
    public static final String METHOD_USER_DISABLED_CF = "userDisabledWelviZa";

    /**
     * Casts the stored header value to String, so a value of another type in that slot makes the
     * cast throw ClassCastException; the same holds for the other String header getters.
     */
    public String getBlacklistVersion() { return (String) this.recognizedHeaders.get(AgentRequestHeader.BLACKLIST_VERSION); }

    @Override
    public byte[] getContentBytes() { return this.contentBytes; }

    /**
     * Reverses setContentFormat, which stores the constant's name(). A missing header yields null,
     * and a stored string that names no ContentFormat constant makes valueOf throw
     * IllegalArgumentException.
     */
    public ContentFormat getContentFormat() {
        String contentFormatString = (String) this.recognizedHeaders.get(AgentRequestHeader.CONTENT_FORMAT);

        if (contentFormatString == null) {
            return null;
        }
        else {
            return ContentFormat.valueOf(contentFormatString);
        }
    }

    @Override
    public String getContentText() { return this.contentText; }

    public String getDisabledReason() { return (String) this.recognizedHeaders.get(AgentRequestHeader.AUTO_DISABLED); }

    public String getFcmToken() { return (String) this.recognizedHeaders.get(AgentRequestHeader.FCM_TOKEN); }

    @Override
    public String getResponseCode() { return this.responseCode; }

    public void setBlacklistVersion(String blacklistVersion) { this.recognizedHeaders.put(AgentRequestHeader.BLACKLIST_VERSION, blacklistVersion); }

    @Override
    public void setContentBytes(byte[] contentBytes) { this.contentBytes = contentBytes; }

    /**
     * Calls name() on the argument, so passing null throws NullPointerException rather than
     * clearing the header.
     */
    public void setContentFormat(ContentFormat contentFormat) { this.recognizedHeaders.put(AgentRequestHeader.CONTENT_FORMAT, contentFormat.name()); }

    @Override
    public void setContentText(String contentText) { this.contentText = contentText; }

    public void setDisabledReason(String disabledReason) {
        this.recognizedHeaders.put(AgentRequestHeader.AUTO_DISABLED, disabledReason);
    }

    public void setFcmToken(String token) { this.recognizedHeaders.put(AgentRequestHeader.FCM_TOKEN, token); }

    @Override
    public void setResponseCode(String code) { this.responseCode = code; }

    /**
     * Only the response code and blacklist version appear, and a missing blacklist header prints
     * as null.
     */
    @Override
    public String toString() { return "ACM: responseCode=" + this.getResponseCode() + ", blacklistVersion=" + this.getBlacklistVersion(); }
}
