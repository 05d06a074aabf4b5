package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * requestOtp item: the agent's OTP requests.
 */
public class OtpRequestResult extends Message {

    private static final long serialVersionUID = 1L;

    private List<OtpRequestFromClient> otpList;

    public List<OtpRequestFromClient> getOtpList() { return otpList; }
    public void setOtpList(List<OtpRequestFromClient> otpList) { this.otpList = otpList; }
}
