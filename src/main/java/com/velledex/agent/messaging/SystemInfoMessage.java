package com.velledex.agent.messaging;

import com.velledex.agent.messaging.model.Message;

/**
 * Carries the device's system information in a postLogs payload.
 */
public class SystemInfoMessage extends Message {

    private static final long serialVersionUID = 1L;

    private MoboSystemInfo systemInfo;

    public MoboSystemInfo getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(MoboSystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }
}
