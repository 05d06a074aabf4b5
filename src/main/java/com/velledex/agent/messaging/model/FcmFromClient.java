package com.velledex.agent.messaging.model;

/**
 * fcmToken item: the push token the agent registers with the console.
 */
public class FcmFromClient {

    private String fcmToken;

    public String getFcmToken() { return fcmToken; }
    public void setFcmToken(String fcmToken) { this.fcmToken = fcmToken; }
}
