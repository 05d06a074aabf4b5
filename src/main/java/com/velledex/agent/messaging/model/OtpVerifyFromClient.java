package com.velledex.agent.messaging.model;

/**
 * A one-time password the user typed, for the console to verify.
 */
public class OtpVerifyFromClient {

    private String otp;

    public String getOtp() { return otp; }
    public void setOtp(String otp) { this.otp = otp; }
}
