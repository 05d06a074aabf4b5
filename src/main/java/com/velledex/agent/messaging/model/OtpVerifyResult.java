package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * verifyOtp item: the codes the agent asks the console to verify.
 */
public class OtpVerifyResult extends Message {

    private static final long serialVersionUID = 1L;

    private List<OtpVerifyFromClient> otpList;

    public List<OtpVerifyFromClient> getOtpList() { return otpList; }
    public void setOtpList(List<OtpVerifyFromClient> otpList) { this.otpList = otpList; }
}
