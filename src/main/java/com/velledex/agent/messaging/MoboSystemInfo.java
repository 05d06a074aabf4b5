package com.velledex.agent.messaging;

import java.io.Serializable;
import java.util.Map;

/**
 * System information of the agent: versions, GUIDs, preferences and store size.
 */
public class MoboSystemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientVersion;
    private Map<String, String> licenseInfo;
    private String agentGuid;
    private String ownerGuid;
    private Object preferences;
    private long odbSize;
    private String ieVersion;
    private String officeVersion;
    private String javaVersion;
    private String osName;
    private String osArch;
    private String osVersion;
    private String loginUserName;

    public String getClientVersion() { return clientVersion; }
    public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
    public Map<String, String> getLicenseInfo() { return licenseInfo; }
    public void setLicenseInfo(Map<String, String> licenseInfo) { this.licenseInfo = licenseInfo; }
    public String getAgentGuid() { return agentGuid; }
    public void setAgentGuid(String agentGuid) { this.agentGuid = agentGuid; }
    public String getOwnerGuid() { return ownerGuid; }
    public void setOwnerGuid(String ownerGuid) { this.ownerGuid = ownerGuid; }
    public Object getPreferences() { return preferences; }
    public void setPreferences(Object preferences) { this.preferences = preferences; }
    public long getOdbSize() { return odbSize; }
    public void setOdbSize(long odbSize) { this.odbSize = odbSize; }
    public String getIeVersion() { return ieVersion; }
    public void setIeVersion(String ieVersion) { this.ieVersion = ieVersion; }
    public String getOfficeVersion() { return officeVersion; }
    public void setOfficeVersion(String officeVersion) { this.officeVersion = officeVersion; }
    public String getJavaVersion() { return javaVersion; }
    public void setJavaVersion(String javaVersion) { this.javaVersion = javaVersion; }
    public String getOsName() { return osName; }
    public void setOsName(String osName) { this.osName = osName; }
    public String getOsArch() { return osArch; }
    public void setOsArch(String osArch) { this.osArch = osArch; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public String getLoginUserName() { return loginUserName; }
    public void setLoginUserName(String loginUserName) { this.loginUserName = loginUserName; }
}
